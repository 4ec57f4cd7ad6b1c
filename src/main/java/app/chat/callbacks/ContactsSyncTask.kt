/*
 * Sends the next batch of up to 100 phone-book entries to the server's syncContacts method. Each
 * run takes entries from the shared iterator and posts them with the session key. It leaves the
 * outcome to ResponseCallback or CallbackDispatcher.
 */
package app.chat.callbacks

import android.util.SparseArray
import app.upload.RequestParams
import app.attach.AppUtils
import logging.Logger2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

class ContactsSyncTask(
    val adapter: ContactsSyncAdapter,
    val iterator: MutableIterator<SyncContactEntry>,
    val list: ArrayList<com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel>,
    val map: SparseArray<SyncContactModel>,
    val added: ArrayList<Int?>,
    val offset: Int,
    val total: Int,
    val notify: Boolean
) : Runnable {

    // The contact count under the name the sync response hands on to the next batch
    val hash: Int
        get() = total

    override fun run() {
        val uniqueContacts = LinkedHashSet<SyncContactEntry>()
        // Takes at most 100 entries. The task holds the iterator, so a later run over it continues
        // where this run stopped; for example, 250 entries go out as 100, 100 and 50.
        repeat(100) {
            if (iterator.hasNext()) uniqueContacts.add(iterator.next())
        }

        Logger2.log(
            AppUtils.getFormattedString(R.string.Синхронизация_из_телефонной_книги)
        )

        val params = RequestParams()
        params.add("method", "syncContacts")
        params.add("CK", SpacesChatsApp.instance!!.getSessionKey())
        params.add("coNtacts", uniqueContacts)

        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/sync"), "syncContacts", params)
        request.successCallback = ResponseCallback(adapter, 0, this)
        request.errorCallback = CallbackDispatcher(0, adapter)
        request.execute()
    }
}
