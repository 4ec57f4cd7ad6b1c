// Stand-in for ExoPlayer's listener event lambda (Player.Listener::onRenderedFirstFrame) under its
// generated name; kind picks the callback.
package A3

class a_2(@JvmField val kind: Int)
