// Stand-in under a generated name for ExoPlayer's Timeline.Period (app.core.DispatchRunnable kind 10).
package M2

open class Q0_2
