package app.chat.async

import app.state.ContactsState as LoaderArgument

/**
 * The friends list's search, sort and paging, and owner: the user whose friends are listed.
 * toString returns an empty string.
 */
class FriendsFilter(
    val query: String?,
    val sortOrder: Int,
    val owner: String,
    val pendingOnly: Boolean
) : LoaderArgument() {

    override fun toString(): String = ""
}
