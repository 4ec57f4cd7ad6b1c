/*
 * Reacts to push messages, with the constructor's strategy choosing one of four behaviors for
 * every message this instance handles. Strategy 0 turns push off in the session when the message
 * has an "others" or "all" key. Strategy 1 shows a generic event notification with the message
 * text. Strategy 2 notifies a friendship request or acceptance for a locally known contact,
 * opening the contacts sync screen on tap. Any other value, for a message naming exactly one
 * record, requests that record's widget from the journal API and pushes the message's type and cnt
 * to the on-screen counters.
 */
package app.chat.notify

import android.content.Intent
import android.os.Bundle
import app.attach.SessionManager
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import app.glue.MediaViewerActivity as AppActivity
import com.alladex.app.cyrinex.ui.ContainerActivity
import app.chat.ui.SyncContactsFragment
import app.notification.NotificationPoster
import org.json.JSONObject
import push.PushListener
import app.upload.RequestParams
import app.chat.async.SyncContactsController
import app.chat.async.WidgetResponseCallback
import util.AppUtils

class PushEventHandler(
    val strategy: Int
) : PushListener {

    override fun handle(msg: JSONObject) {
        when (this.strategy) {
            0 -> {
                // Only the presence of either key matters; their values are not read.
                if (msg.has("others") || msg.has("all")) {
                    SessionManager.getInstance().setPushEnabled(false)
                }
            }
            1 -> {
                // text and act are required; getString or getInt throws a JSONException when
                // either is missing, and nothing is shown.
                val text = msg.getString("text")
                val act = msg.getInt("act")
                val context = SpacesChatsApp.instance!!.applicationContext
                val posted = NotificationPoster(
                    context, "", act,
                    "Новое событие", text,
                    "Новое событие"
                )
                posted.show()
            }
            2 -> {
                val act = msg.getInt("act")
                val status = msg.getInt("status")
                // note is the optional request message; null or empty selects the request wording
                // without it.
                val note = msg.optString("message", null)
                msg.optString("name", null)
                msg.optInt("friend_id")
                val nid = msg.getInt("nid")
                // Only a contact SyncContactsController already knows is notified; an unknown nid
                // ends handling silently.
                val validLink = SyncContactsController.findContact(nid)
                if (validLink != null) {
                    var titleMsg: String? = null
                    var contentMsg = ""
                    val old = validLink.myStatus
                    // Incoming status 2 reads as acceptance only when the stored myStatus is
                    // already 2: stored 2 with incoming 2 gives the accept text, any other stored
                    // value with incoming 2 gives the request text.
                    if (old != null && 2 == old && 2 == status) {
                        contentMsg = "Дружба принята"
                        titleMsg = AppUtils.getFormattedString(R.string.format_string_contact_accept, validLink.name)
                    } else if (2 == status) {
                        contentMsg = "Предложение дружбы"
                        if (note != null && "" != note) {
                            titleMsg = AppUtils.getFormattedString(R.string.format_string_sync_request_text, validLink.name, note)
                        } else {
                            titleMsg = AppUtils.getFormattedString(R.string.format_string_sync_request, validLink.name)
                        }
                    }
                    // Any incoming status other than 2 leaves titleMsg null, so no notification is
                    // posted.
                    if (titleMsg != null) {
                        val ctx = SpacesChatsApp.instance!!.applicationContext
                        val posted = NotificationPoster(
                            ctx, nid.toString(), act,
                            contentMsg, titleMsg, contentMsg
                        )
                        val bundle = Bundle()
                        bundle.putInt("contact_id", nid)
                        bundle.putBoolean("no_sync", true)
                        val applicationContext = SpacesChatsApp.instance!!.applicationContext
                        // Tapping opens ContainerActivity, which gets the SyncContactsFragment
                        // class name and the bundle with contact_id and no_sync as extras.
                        val intent = Intent(applicationContext, ContainerActivity::class.java)
                        intent.addFlags(67108864)
                        intent.putExtra("fragment", SyncContactsFragment::class.java.name)
                        intent.putExtra("extra_bundle", bundle)
                        posted.intent = intent
                        posted.show()
                    }
                }
            }
            else -> {
                val act = msg.getInt("act")
                if (msg.has("recordsIds")) {
                    val keys = msg.getJSONArray("recordsIds")
                    // Only a message naming exactly one record is handled; none or several leave
                    // both the request and the counters untouched.
                    if (keys.length() == 1) {
                        val params = RequestParams()
                        params.add("RiDs", keys.getInt(0))
                        params.add("Fromapp", 1)
                        params.add("Beacon", 1)
                        // The request asks getRecordsWidgetsByIds for that single record id;
                        // WidgetResponseCallback gets the ids and act, and failures only log
                        // through ApiErrorLogger.THIRD.
                        val builder = e_2.L(e_2.t("api/journal"), "getRecordsWidgetsByIds", params)
                        builder.successCallback = WidgetResponseCallback(keys, act, 3)
                        builder.errorCallback = ApiErrorLogger.THIRD
                        builder.execute()

                        var isOpen = false
                        val app = SpacesChatsApp.instance
                        if (app != null && app.getCurrentCallback() != null) {
                            val viewer = SpacesChatsApp.instance!!.getCurrentCallback()
                            if (viewer != null) {
                                isOpen = true
                            }
                        }
                        // A present current callback must be the viewer activity, or the cast
                        // throws, and its counters take type and cnt; otherwise the app's top
                        // panel counters do.
                        if (isOpen) {
                            val app = SpacesChatsApp.instance
                            val holder = app!!.getCurrentCallback()
                            val app1 = holder as AppActivity
                            app1.updateCounters(msg.getInt("type"), msg.getInt("cnt"))
                        } else if (app != null) {
                            val app2 = SpacesChatsApp.instance
                            app2!!.topPanelCounters!!.setCount(msg.getInt("type"), msg.getInt("cnt"))
                        }
                    }
                }
            }
        }
    }
}
