package app.chat.async

import app.state.ContactsState as LoaderArgument

/**
 * owner is not kept as a property, and toString returns an empty string.
 */
class FriendsFilter(
    val query: String?,
    val sortOrder: Int,
    owner: String,
    val pendingOnly: Boolean
) : LoaderArgument() {

    override fun toString(): String = ""
}
