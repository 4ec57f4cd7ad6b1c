/*
 * Builds a phone-book snapshot for the server contact sync. onPerformSync ranks every contact
 * group by its title and gives each contact the highest rank among its groups. It collects one
 * entry per phone number and per email into an ordered set, while a SparseArray keeps one display
 * model per contact id. A non-empty set goes to ContactsSyncTask with the model map and the
 * contact count; an empty one ends the sync through StartupTask and DispatchTask2.
 */
package app.chat.callbacks

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentUris
import android.content.Context
import android.content.SyncResult
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.SparseArray
import android.util.SparseIntArray
import app.attach.AppExecutors
import app.attach.ListenerRegistry
import app.lambdas.StringUtils
import app.attach.AppUtils
import logging.Logger2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import java.util.Locale

class ContactsSyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {
    override fun onPerformSync(
        account: Account,
        extras: Bundle,
        authority: String,
        provider: ContentProviderClient,
        syncResult: SyncResult
    ) {
        // Ends the sync before any event is dispatched when there is no session user or that user
        // is not synchronized.
        if (SpacesChatsApp.instance!!.sessionUser == null || !SpacesChatsApp.instance!!.sessionUser!!.isSynchronized) return

        // Event 13 is dispatched before the phone book is read. The sync runs whether or not the
        // sync screen is resumed; ChangeTask notifies of new contacts when it is not.
        ListenerRegistry.dispatch(13)

        val notify = extras.getBoolean("notify", false)

        val iterator = ArrayList<SyncContactModel>()
        // Each put replaces the contact's earlier model, so a contact keeps the model of its last
        // email, or of its last phone number when it has no email.
        val map = SparseArray<SyncContactModel>()
        var i: Int
        // Maps a group row id to a rank: 5 for family, 4 for friends, 3 for colleagues or work,
        // and 2 for any other group.
        val groupPriorities = SparseIntArray()
        val contentResolver = context.contentResolver

        val groupCursor = contentResolver.query(
            ContactsContract.Groups.CONTENT_SUMMARY_URI,
            arrayOf(ContactsContract.Groups._ID, ContactsContract.Groups.TITLE),
            null,
            null,
            null
        )
        if (groupCursor != null) {
            while (groupCursor.moveToNext()) {
                val string = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.TITLE))
                    .lowercase(Locale.getDefault())

                // The first match wins, checked on the lowercased title in English or Russian, so
                // a group titled "Family and friends" ranks 5.
                i = if (StringUtils.contains(string, "family") || StringUtils.contains(string, "семья")) 5 
                else if (StringUtils.contains(string, "friends") || StringUtils.contains(string, "друзья")) 4 
                else if (StringUtils.contains(string, "colleagues") || StringUtils.contains(string, "coworkers") || StringUtils.contains(string, "коллеги") || StringUtils.contains(string, "работа")) 3 
                else 2

                // Groups._ID and Contacts._ID both name the "_id" column, so this key is the
                // group's own id.
                groupPriorities.put(groupCursor.getInt(groupCursor.getColumnIndex(ContactsContract.Contacts._ID)), i)
            }
            groupCursor.close()
        }

        val cursor = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER),
            null, null, null
        )

        val hashSet = LinkedHashSet<SyncContactEntry>()
        // Counts contact rows, not entries; it feeds the progress log and becomes the task's
        // total.
        val count = cursor!!.count

        if (count > 0) {
            var i2 = 0
            while (cursor.moveToNext()) {
                i2++
                Logger2.log(AppUtils.getFormattedString(R.string.Получили_контакты, i2, count))

                val strArr = arrayOf("", "")
                val columnIndex = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val string2 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                val contentItemType = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                val uri = ContactsContract.Data.CONTENT_URI
                val s = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                strArr[0] = columnIndex.toString()
                strArr[1] = contentItemType

                val selection = "${ContactsContract.Data.CONTACT_ID}=? AND ${ContactsContract.Data.MIMETYPE}=?"
                // Selects the contact's group-membership rows; the projection's Phone.NUMBER is
                // the same data1 column as GroupMembership.GROUP_ROW_ID, which is read below.
                val queryCursor = contentResolver.query(uri, s, selection, strArr, null)

                var b = 0.toByte()
                if (queryCursor != null) {
                    while (queryCursor.moveToNext()) {
                        // Keeps the highest rank among the contact's groups; a group missing from
                        // groupPriorities leaves b unchanged. A contact in Friends (4) and
                        // Coworkers (3) ends at 4.
                        b = Math.max(b.toInt(), groupPriorities.get(queryCursor.getInt(queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)), b.toInt())).toByte()
                    }
                    queryCursor.close()
                }

                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt() > 0) {
                    // A phone contact in no ranked group gets 1, so ranks are 0 for ungrouped
                    // email-only contacts, 1 for ungrouped phone contacts, and 2 to 5 by group.
                    // The raised value also applies to this contact's emails below.
                    if (b.toInt() == 0) b = 1
                    val phones = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?", arrayOf(columnIndex.toString()), null
                    )
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            val string3 = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            // Kind 1 marks a phone number and kind 2 an email; a null display name
                            // or number throws here.
                            hashSet.add(SyncContactEntry(columnIndex, 1, string2!!, string3!!))

                            val contactModel = SyncContactModel()
                            contactModel.avatar = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, columnIndex.toLong()), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString()
                            contactModel.name = string2
                            contactModel.innerAddress = string3
                            contactModel.priority = b
                            map.put(columnIndex, contactModel)
                        }
                        phones.close()
                    }
                }

                // Runs for every contact after the phone loop, so emails replace phone models in
                // map.
                val emails = contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Email.DATA), "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?", arrayOf(columnIndex.toString()), null
                )
                if (emails != null) {
                    while (emails.moveToNext()) {
                        val string4 = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                        hashSet.add(SyncContactEntry(columnIndex, 2, string2!!, string4!!))

                        val contactModel2 = SyncContactModel()
                        contactModel2.avatar = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, columnIndex.toLong()), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString()
                        contactModel2.name = string2
                        contactModel2.innerAddress = string4
                        contactModel2.priority = b
                        map.put(columnIndex, contactModel2)
                    }
                    emails.close()
                }
            }
        }

        cursor.close()
        // The task receives an iterator over the set and offset 0; onPerformSync returns once the
        // task is queued, before anything is sent.
        if (hashSet.isNotEmpty()) {
            AppExecutors.backgroundExecutor.execute(ContactsSyncTask(this, hashSet.iterator(), iterator, map, ArrayList(), 0, count, notify))
            return
        }

        // Reached when no contact gave a phone number or email, including when the phone book is
        // empty.
        AppUtils.runOnUiThread(StartupTask(0))
        AppUtils.postToMainThread(DispatchTask2(0, this))
    }

    companion object {
        const val INITIAL_INDEX: Int = 0

        @JvmStatic
        fun trackSyncEvent() {
            ListenerRegistry.dispatch(14)
        }
    }
}
