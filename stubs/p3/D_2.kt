// Stand-in under a generated name for an ExoPlayer media source event listener (app.core.DispatchRunnable kind 26):
// told of a format change of a window's period.
package p3

open class D_2 {
    open fun E(windowIndex: Int, mediaPeriodId: z_2?, mediaLoadData: u_2?) {}
}
