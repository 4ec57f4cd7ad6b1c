// Stand-in for an ExoPlayer holder of a listener under its generated name, as
// app.chat.callbacks.DispatchRunnable kind 2 (the playback-thread message target: t the player's component
// listener, M2.B_2) and app.core.DispatchRunnable kind 12 (the audio renderer listener's holder) read it;
// no app code constructs those kinds.
package q1

open class s_2(@JvmField val t: Any?)
