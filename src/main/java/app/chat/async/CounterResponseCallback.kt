/*
 * Reads the new-item count from a counters response and hands it, with the contact and its
 * indices, to a ContactUpdateTask run on the shared database thread.
 */
package app.chat.async

import app.chat.async.ContactUpdateTask as DrawableLoader
import com.alladex.app.cyrinex.models.mail.ContactModel
import org.json.JSONObject

class CounterResponseCallback(val section: Int, val contact: ContactModel,
                              val index: Int, val tabIndex: Int) : (Int, JSONObject) -> Unit {
    override fun invoke(statusCode: Int, data: JSONObject) {
        // A missing counters object throws; a missing or non-numeric new field counts as 0.
        val newCount = data.getJSONObject("counters").optInt("new", 0)
        BaseSyncController.databaseHandler.post(
            DrawableLoader(contact, index, section, tabIndex, newCount)
        )
    }
}
