// Stand-in under a generated name for an ExoPlayer DRM session event listener (app.core.DispatchRunnable kind 16).
package R2

open class p_2 {
    open fun k(windowIndex: Int, mediaPeriodId: Any?, error: Exception?) {}
}
