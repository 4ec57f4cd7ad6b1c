// Stand-in for ExoPlayer's component listener holder (app.dispatch.DispatchRunnable kinds 6-8): the
// listener it sends events for.
package android.support.v4.media.session

class ListenerEventSender(@JvmField val listener: Any?)
