// Stand-in under a generated name for the holder of ExoPlayer's audio renderer listener (app.core.DispatchRunnable
// kind 12): its listener (t).
package q1

open class s_2(@JvmField val t: Any?)
