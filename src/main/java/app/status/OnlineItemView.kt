package app.status

/**
 * An item whose user's online state is followed: the registry of such items asks the server for
 * the states of their users and hands each one its user's state and last visit time.
 */
interface OnlineItemView {
    fun getUserId(): Int

    fun setOnline(online: Boolean)

    fun setLastTime(lastTime: Int)
}
