// Stand-in for ExoPlayer's Loader.Callback and its retry actions under the names app.holder.MultiRoleHolder's
// time-offset kind implements (DashMediaSource's UTC timing loader callback).
package loading

import java.io.IOException

/** The load a callback reports on. */
class DataSpec(@JvmField val uri: android.net.Uri?)

/** What the loader does after a failed load: retry after delayMs, or not (-1). */
class LoadErrorAction(@JvmField val type: Int, @JvmField val retryDelayMs: Long)

object LoadErrorActions {
    @JvmField val NO_RETRY = LoadErrorAction(2, -1L)
}

interface TransferListener {
    fun onLoadCompleted(loadEventInfo: DataSpec, mediaLoadData: Long, loadDurationMs: Long)
    fun onLoadCanceled(loadEventInfo: DataSpec, elapsedMs: Long, loadDurationMs: Long, released: Boolean)
    fun onLoadError(loadEventInfo: DataSpec, mediaLoadData: IOException, errorCount: Int): LoadErrorAction
}
