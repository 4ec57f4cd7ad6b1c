package app.chat.handlers

/**
 * The friends picked for an invite into room [roomId]: MultiClickListener kind 0 sends the keys
 * of [selectedUsers] (user names) to api/chat invite, and the selection is cleared once the
 * server accepted it.
 */
class InviteFriendsController(@JvmField val roomId: Int) {
    @JvmField
    val selectedUsers = LinkedHashMap<String, Any?>()
}
