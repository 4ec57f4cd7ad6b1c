// Stand-in under a generated name for ExoPlayer's MediaPeriodId (app.core.DispatchRunnable kinds 10, 11, 26).
package p3

open class z_2(@JvmField val periodUid: Any? = null)
