// Stand-in under a generated name for ExoPlayer's DRM event dispatcher holder (app.core.DispatchRunnable kind 11):
// its listener (i).
package M2

open class t0_2(@JvmField val i: Any?)
