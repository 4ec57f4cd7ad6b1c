package app.chat.callbacks

import org.json.JSONObject

/**
 * One phone or email address of a phone-book contact, as ContactsSyncAdapter reads it and
 * ContactsSyncTask uploads it (one coNtacts part each): the contact's row id (the inner_id the
 * server answers with), the kind (1 phone, 2 email), its display name and the address. Equal entries
 * are sent once.
 */
data class SyncContactEntry(val innerId: Int, val type: Int, val name: String, val value: String) {
    override fun toString(): String = JSONObject()
        .put("inner_id", innerId)
        .put("type", type)
        .put("name", name)
        .put("value", value)
        .toString()
}
