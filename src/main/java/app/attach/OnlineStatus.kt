package app.attach

/** A user's online state as the server answers it: the last visit time and whether online now. */
class OnlineStatus(@JvmField val lastTime: Int, @JvmField val online: Boolean)
