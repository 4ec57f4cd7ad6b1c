// Stand-in for the Facebook SDK's source application info under its generated name (the calling
// package a and whether an app link opened the app b), as app.chat.callbacks.StartupTask kind 21
// restores it with a session.
package P0

class p_2(kind: Int, @JvmField val a: String?, @JvmField val b: Boolean)
