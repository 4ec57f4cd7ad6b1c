/*
 * Handles a JSON response in one of five ways chosen by mode, with callback holding a different
 * type per mode: a contact lookup, a picture page, a queued database task, a notification built
 * from a widget entry, or an account attribute update. targetId serves as lookup key, page owner,
 * counter and notification id, or expected account nid. Most branches read fields with getters
 * that throw on a missing key, so a malformed body aborts that branch.
 */
package app.chat.async

import android.text.TextUtils
import app.attach.AccountSession
import app.attach.SessionManager
import badges.BadgeUpdater
import app.chat.callbacks.DispatchTask
import app.core.HtmlTextHelper
import app.drm.IconCountStore
import app.glue.BrowserChromeClient
import callbacks.CompletionCallback
import app.notification.NotificationPoster
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import org.json.JSONArray
import org.json.JSONObject

class WidgetResponseCallback(val targetId: Int, val callback: Any?, val mode: Int) : (Int, JSONObject) -> Unit {

    /**
     * Same fields with callback given first; the differing parameter types let callers use either
     * order.
     */
    constructor(callback: Any?, targetId: Int, mode: Int) : this(targetId, callback, mode)

    override fun invoke(statusCode: Int, data: JSONObject) {
        when (mode) {
            0 -> {
                val contactsObj = data.getJSONObject("contacts")
                // The contact is keyed by targetId as text, for example "42" for 42; without that
                // key the callback is not called.
                if (contactsObj.has(targetId.toString())) {
                    val contact = ContactModel(contactsObj.getJSONObject(targetId.toString()))
                    (callback as Function1<ContactModel, Unit>)(contact)
                }
            }
            1 -> {
                val pictures = ArrayList<PictureModel>()
                val picturesArray = data.getJSONArray("widgets")
                for (i in 0 until picturesArray.length()) {
                    pictures.add(PictureModel(picturesArray.getJSONObject(i)))
                }
                // The callback receives the parsed pictures, targetId and the count field as sent,
                // not the list size.
                val count = data.getInt("count")
                (callback as (ArrayList<PictureModel>, Int, Int) -> Unit)(pictures, targetId, count)
            }
            // The response body is not read here; only a DispatchTask for targetId is queued on
            // the database thread.
            2 -> BaseSyncController.databaseHandler.post(DispatchTask(targetId, callback as CompletionCallback, 7))
            3 -> (callback as JSONArray).let { jsonArray ->
                val widgetsObj = data.getJSONObject("widgets")
                // The first string of the JSONArray callback names the widget entry; without that
                // entry nothing is shown.
                if (widgetsObj.has(jsonArray.getString(0))) {
                    val widgetInfo = widgetsObj.getJSONObject(jsonArray.getString(0))
                    val name = HtmlTextHelper(widgetInfo.optString("name", "")).getPlainText()
                    val rawMessage = widgetInfo.getString("message")
                    val message = HtmlTextHelper(rawMessage).getPlainText()
                    val eventId = widgetInfo.getInt("event_id")
                    val content = widgetInfo.getString("header")
                    // A SecurityException while counting or badging is swallowed so the
                    // notification below is still posted.
                    try {
                        // The counter store is created on first use and kept in
                        // IconCountStore.instance for later calls.
                        val counterStore = if (IconCountStore.instance == null) {
                            IconCountStore(2).also { IconCountStore.instance = it }
                        } else {
                            IconCountStore.instance
                        }
                        // The event key joins eventId and targetId, for example eventId 3 and
                        // targetId 12 give TOP_COUNTER_3_12.
                        counterStore!!.incrementEvent("TOP_COUNTER_${eventId}_$targetId")
                        // The badge shows the number of entries in the store's data, not the value
                        // just incremented.
                        BadgeUpdater.applyCount(SpacesChatsApp.instance!!, 
                            if (IconCountStore.instance == null) {
                                IconCountStore(2).also { IconCountStore.instance = it }
                            } else {
                                IconCountStore.instance
                            }!!.data.size
                        )
                    } catch (ignored: SecurityException) {
                    }
                    val applicationContext = SpacesChatsApp.instance!!.applicationContext
                    // The notification text is the plain message, a space, then the plain name.
                    val sequence = TextUtils.concat(message, " ", name)
                    // Fails on a widget without a link, which a tap on the notification opens
                    val link = widgetInfo.getString("link")
                    NotificationPoster(
                        applicationContext,
                        eventId.toString(),
                        targetId,
                        content!!,
                        sequence,
                        rawMessage
                    ).apply { intent = notifications.OfflineNotification.openIntent(applicationContext, link) }.show()
                }
            }
            else -> {
                val client = callback as BrowserChromeClient
                // Checking and changing the account happens under a lock on the account helper, so
                // concurrent updates see one state.
                synchronized(SessionManager.getAccountHelper()) {
                    val nidObj = data.getJSONObject("attributes")
                    // Attributes for any other nid are ignored.
                    if (nidObj.getInt("nid") == targetId) {
                        // An nid other than the current account's adds a new account, marks the
                        // client to launch the main screen and refreshes the top counters; the
                        // current account only has its attributes replaced.
                        if (targetId != SessionManager.getAccountHelper().getNid()) {
                            client.launchMainOnGo = true
                            AccountSession.holder.createAccount(nidObj.getString("name"), null, nidObj, true)
                            SpacesChatsApp.instance!!.topPanelCounters!!.update()
                        } else {
                            SessionManager.getAccountHelper().setUserAttrs(data.getString("attributes"))
                        }
                    }
                }
            }
        }
    }
}
