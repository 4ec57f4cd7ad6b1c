// Stand-in under a generated name for an ExoPlayer event of a window's period (app.core.DispatchRunnable kind 16).
package R2

open class o_2(@JvmField val a: Int, @JvmField val b: Any?)
