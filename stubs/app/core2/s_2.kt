// Stand-in under a generated name for ExoPlayer's audio renderer event dispatcher
// (AudioRendererEventListener.EventDispatcher, whose listener is private in the real class), as
// app.media2.MediaSeekTask's kind 0 (the "audio position advancing" report, analytics event 1010)
// reaches it: t is the listener the report goes to (the player's component listener, M2.B_2).
package app.core2

open class s_2(@JvmField val t: Any?)
