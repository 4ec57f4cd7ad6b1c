// Stand-in for ExoPlayer's DefaultAudioSink release pool (app.dispatch.DispatchRunnable kind 5): the
// count of tracks being released and the executor that releases them.
package app.media2

import java.util.concurrent.ExecutorService

object AudioTrackPool {
    @JvmField val lock = Any()
    @JvmField var openTrackCount = 0
    @JvmField var releaseExecutor: ExecutorService? = null
}
