// Stand-in under a generated name for an ExoPlayer event of a window's period (app.core.DispatchRunnable kind 26):
// window index (s) and period id (t).
package B1

open class p_2(@JvmField val s: Int, @JvmField val t: Any?)
