// Stand-in for ExoPlayer's playback-thread message target under its generated name, as
// app.chat.callbacks.DispatchRunnable kind 2 (no app code constructs that kind) reads it: t the
// player's component listener (M2.B_2).
package q1

class s_2(@JvmField val t: Any?)
