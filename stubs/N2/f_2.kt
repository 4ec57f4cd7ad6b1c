// Stand-in under a generated name for ExoPlayer's analytics collector as its DRM listener (app.core.DispatchRunnable
// kind 11): told of a DRM session error of a window's period.
package N2

open class f_2 {
    open fun k(windowIndex: Int, mediaPeriodId: p3.z_2?, error: Exception?) {}
}
