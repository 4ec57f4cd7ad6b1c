package com.alladex.app.cyrinex

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * Test stand-in for the device's phone book, which the JVM host lacks: the contacts provider's
 * contacts (id, name, whether a phone is there), their phones and e-mails by contact id, and no
 * groups. A test registers it under the contacts authority and fills [entries].
 */
class PhoneBookStandIn : ContentProvider() {
    class Entry(val name: String, val phone: String? = null, val email: String? = null)

    val entries = ArrayList<Entry>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // A contact's id is its place in the list, counted from 1.
        fun ofContact(value: (Entry) -> String?) = MatrixCursor(arrayOf("data1")).apply {
            entries.getOrNull((args?.firstOrNull()?.toIntOrNull() ?: 0) - 1)?.let(value)?.let { addRow(arrayOf(it)) }
        }
        return when (uri.path) {
            "/contacts" -> MatrixCursor(arrayOf("_id", "display_name", "has_phone_number")).apply {
                entries.forEachIndexed { i, entry -> addRow(arrayOf(i + 1, entry.name, if (entry.phone != null) "1" else "0")) }
            }
            "/data/phones" -> ofContact { it.phone }
            "/data/emails" -> ofContact { it.email }
            else -> MatrixCursor(projection ?: arrayOf("_id")) // groups and group memberships: none
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
