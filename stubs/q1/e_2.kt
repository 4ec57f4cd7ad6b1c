// Stand-in under a generated name for the holder of ExoPlayer's DRM event dispatcher (app.core.DispatchRunnable kind
// 11): its dispatcher (t).
package q1

open class e_2(@JvmField val t: Any?)
