package app.attach

/** A user's presence as the server reports it: the last time seen and whether online now. */
class OnlineStatus(@JvmField val lastTime: Int, @JvmField val online: Boolean)
