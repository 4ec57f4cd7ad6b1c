package app.responses

import app.state.ContactsState

/**
 * What the people list asks for (PeopleFragment.buildSearchParams, read by PeopleListLoader): a
 * quiz rating of room [roomId] sorted by [viktorinaSort], the users of room [roomId] filtered by
 * [gender], or the users of all chats ([friend]: only friends); [query] narrows by name. The
 * ZAGS journal (ZagsJournalLoader) pages by its [query] alone.
 */
class RoomFilter : ContactsState() {
    @JvmField
    var roomId: Int = 0
    @JvmField
    var query: String? = null
    @JvmField
    var viktorina: Boolean = false
    @JvmField
    var viktorinaSort: Any? = null
    @JvmField
    var gender: Any? = null
    @JvmField
    var friend: Boolean = false
}
