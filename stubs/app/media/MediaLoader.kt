// Stand-in for ExoPlayer's DRM session preacquisition (app.dispatch.DispatchRunnable kind 19): a
// loader, its registry (the session manager) and what it was made with.
package app.media

import android.os.Looper
import app.player.MediaFormat

class MediaLoader(@JvmField val trackId: Int) {
    @JvmField var registry: Registry? = null
    @JvmField var released = false
    @JvmField var handle: Any? = null

    class Registry {
        @JvmField var activeCount = 0
        @JvmField var looper: Looper? = null
        @JvmField val loaders = ArrayList<MediaLoader>()

        fun createLoader(looper: Looper, trackId: Int, format: MediaFormat, preacquire: Boolean): Any? = format
    }
}
