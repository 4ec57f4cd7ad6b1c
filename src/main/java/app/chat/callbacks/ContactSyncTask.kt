/*
 * Applies one server response batch to contacts that are already known locally. Each entry in the
 * "contacts" array is matched by inner_id. A matched contact is updated and saved, or merged into
 * the stored record with the same outer id while that record keeps its seen flag. Listeners are
 * notified and the progress hint is refreshed. The task then either queues ContactsSyncTask on the
 * IO executor for the next batch from the shared iterator, or posts ChangeTask to the UI thread.
 * oldList, availableOldList and syncedContacts are mutated in place and handed along this chain.
 */
package app.chat.callbacks

import android.util.Log
import android.util.SparseArray
import app.attach.AppExecutors
import app.attach.ListenerRegistry
import app.chat.async.SyncContactsController
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import org.json.JSONException
import org.json.JSONObject

class ContactSyncTask(private val listener: ContactsSyncAdapter,
                      private val oldList: ArrayList<SyncContactModel>,
                      private val availableOldList: SparseArray<SyncContactModel>,
                      private val jsonResponse: JSONObject,
                      private val syncedContacts: ArrayList<Int?>,
                      private val iterator: MutableIterator<SyncContactEntry>,
                      private val index: Int,
                      private val total: Int,
                      private val isShowProgress: Boolean) : Runnable {
    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    override fun run() {
        // i counts every entry examined, matched or not, so index + i is the running position;
        // e.g. index 20 with 5 entries passes 25 onward.
        var i = 0
        try {
            val contacts = jsonResponse.getJSONArray("contacts")
            // oldList is refilled with only this batch's matches, so an empty result triggers the
            // "no new contacts" message.
            oldList.clear()
            var j = 0
            val length = contacts.length()
            while (j < length) {
                val contact = contacts.getJSONObject(j)
                val contactInnerId = contact.getInt("inner_id")
                val contactNid = contact.getInt("nid")
                // SparseArray returns null for an unknown key, so unmatched entries are skipped
                // but still counted in i.
                val oldContact: SyncContactModel? = availableOldList[contactInnerId]
                if (oldContact != null) {
                    // The local name is kept aside because setAttributes may overwrite it from the
                    // response.
                    val name = oldContact.name
                    oldContact.setAttributes(contact)
                    oldContact.name = name
                    oldContact.setTextAddr(contactNid.toString() + "")
                    oldList.add(oldContact)
                    syncedContacts.add(oldContact.outerId)
                    val storedContact = SpacesChatsApp.db.syncContactDao().findByOuterId(oldContact.outerId)
                    val mergeContact = if (storedContact != null) app.sync.SyncContactMapper.toSyncContact(storedContact) else null
                    if (mergeContact == null) {
                        oldContact.save()
                    } else {
                        // The stored seen flag survives the merge, so syncing never resets it.
                        val isSeen = mergeContact.isSeen
                        mergeContact.mergeAttributesFrom(oldContact)
                        mergeContact.isSeen = isSeen
                        mergeContact.save()
                    }
                    ListenerRegistry.dispatch(15)
                    SyncContactsController.clearProgress()
                    // With index 20, i 3 and total 50 the hint is formatted with 23 and 50.
                    SyncContactsController.showProgress(SpacesChatsApp.getFormattedString(R.string.import_progress_hint, index + i, total))
                }
                j++
                i++
            }
            if (oldList.isEmpty()) {
                SyncContactsController.showMessage(SpacesChatsApp.getString(R.string.no_new_contacts))
            }
        } catch (e: JSONException) {
            // A JSON error ends this batch early, but the chain below still runs with the partial
            // count in i.
            Log.e("ERROR", e.toString())
        }
        if (iterator.hasNext()) {
            // More batches are pending: continue with the next one in the background
            AppExecutors.IO.execute(ContactsSyncTask(listener, iterator, oldList, availableOldList, syncedContacts, index + i, total, isShowProgress))
        } else {
            // No batches remain, so the final step runs on the UI thread.
            SpacesChatsApp.runOnUiThread(ChangeTask(listener, syncedContacts, isShowProgress))
        }
    }
}
