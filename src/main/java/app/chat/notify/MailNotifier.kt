/*
 * Builds the notification for a new mail message, run as a two-argument (code, JSON) callback
 * whose code is not read. The response carries the message previews and the sender contact as JSON
 * text, and the preview is picked by the push payload's nid. On the way it counts the message
 * toward the launcher badge, points the tap at the mail_inbox destination with the dialog's
 * arguments, and on Android P and later attaches the sender as a Person unless the response asks
 * for no big picture. A picture or video attachment defers showing to a BitmapTarget after the
 * thumbnail loads.
 */
package app.chat.notify

import android.graphics.drawable.Icon
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import app.attach.AppUtils as AttachmentParser
import badges.BadgeUpdater
import androidx.core.os.bundleOf
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import app.drm.IconCountStore
import app.dispatch2.ActionRunnable
import kotlin.jvm.internal.Lambda
import androidx.navigation.NavDeepLinkBuilder
import androidx.navigation.NavInflater as GraphInflater
import app.navigation.PermissiveNavigatorProvider
import app.notification.NotificationPoster
import org.json.JSONObject
import pairs.KeyValuePair
import android.app.Person
import app.core.HtmlTextHelper
import app.attach.AppUtils

class MailNotifier(
    val payload: JSONObject,
    val actionCount: Int,
    val pendingTarget: PendingTarget
) : Lambda<Unit>(2), (Int, JSONObject) -> Unit {

    override fun invoke(code: Int, response: JSONObject) {
        // messages_preview and contact arrive as JSON text inside the response and are parsed
        // again; getString and getJSONObject throw if either is missing or the previews hold no
        // entry under the payload's nid.
        val previewStr = response.getString("messages_preview")
        val window = JSONObject(previewStr)
        val preview = window.getJSONObject(payload.getString("nid"))
        val contactStr = response.getString("contact")
        val contact = JSONObject(contactStr)

        // A contact whose external value is above 0 is named by its text_addr, any other by its
        // name.
        val external = contact.optInt("external", 0) > 0
        val senderName = if (external) {
            HtmlTextHelper(contact.getString("text_addr")).getPlainText()
        } else {
            HtmlTextHelper(contact.getString("name")).getPlainText()
        }
        val talkId = contact.optInt("talk_id", 0)

        // An empty message and an attachments-only message get localized labels instead of text;
        // any other preview uses its text, or an empty string if it has none.
        val previewPlain = if (preview.has("empty")) {
            AppUtils.getString2(R.string.label_empty_message)
        } else if (preview.has("only_attaches")) {
            AppUtils.getString2(R.string.message_new_mail_attaches)
        } else {
            preview.optString("text", "")
        }
        val plainText = HtmlTextHelper(previewPlain).getPlainText()
        val ss = SpannableString(plainText)
        // The span starts at ss.length - plainText.length, which is 0 because ss is built from
        // plainText, and runs to the end, so the whole attachments label is underlined; a
        // 14-character label gives the span 0 to 14.
        if (preview.has("only_attaches")) {
            ss.setSpan(UnderlineSpan(), ss.length - plainText.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The badge number is the size of the store's events map, not any per-key count. A
        // SecurityException from counting or from the badge update is printed and the notification
        // still goes out.
        val key = "NEW_MESSAGE_" + contact.getInt("nid")
        try {
            if (IconCountStore.instance == null) {
                IconCountStore.instance = IconCountStore(2)
            }
            val cnt = IconCountStore.instance!!
            cnt.incrementEvent(key)
            val app = SpacesChatsApp.instance!!
            if (IconCountStore.instance == null) {
                IconCountStore.instance = IconCountStore(2)
            }
            val store = IconCountStore.instance!!
            BadgeUpdater.updateBadge(app, (store.events as HashMap<*, *>).size)
        } catch (se: SecurityException) {
            se.printStackTrace()
        }

        val context = SpacesChatsApp.instance!!.applicationContext
        // Unlike the chat handler, the act value here is the constructor's actionCount and the tag
        // is the payload's nid.
        val posted = NotificationPoster(
            context, payload.getString("nid"), actionCount,
            senderName, ss,
            "Новое сообщение от $senderName"
        )

        val appCtx = SpacesChatsApp.instance!!.applicationContext
        val builder = NavDeepLinkBuilder(appCtx)
        val navigator = PermissiveNavigatorProvider()
        val inflater = GraphInflater(appCtx, navigator)
        val graph = inflater.inflate(R.navigation.nav_graph)
        builder.setGraph(graph)
        // select mail_inbox
        val args = bundleOf(
            KeyValuePair("name", senderName),
            KeyValuePair("mail_dialog", true),
            KeyValuePair("external", external),
            KeyValuePair("talk_id", talkId),
            KeyValuePair("system", contact.optInt("system", 0) > 0)
        )
        builder.setDestination(R.id.mail_inbox, args)
        posted.pendingIntent = builder.createPendingIntent()

        // When the response sets no_big_picture above 0 the poster is flagged and no Person is
        // attached, whatever the Android version.
        if (response.has("no_big_picture") && response.optInt("no_big_picture", 0) > 0) {
            posted.noBigPicture = true
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The avatar comes from a MessageModel built on the preview after the contact JSON
                // is applied to its contact; the !! throws if the model has no contact.
                val msg = MessageModel(preview)
                msg.contact?.let { it.setAttributes(contact) }
                val person = Person.Builder()
                    .setIcon(Icon.createWithBitmap(msg.contact!!.getAvatarBitmap()))
                    .setName(senderName)
                    .build()
                posted.person = person
            }
        }

        var thumbUrl: String? = null
        // Only a preview with an attaches_widget object is searched; the first picture or video
        // found wins, and return@outer leaves the run block so the forEach stops there.
        if (preview.has("attaches_widget")) {
            val attaches = ArrayList<AttachModel>()
            AttachmentParser.parseAttachmentList(preview.getJSONObject("attaches_widget"), attaches)
            run outer@{
                attaches.forEach { att ->
                    if (att is AttachModel.PictureAttachModel) {
                        thumbUrl = att.picture!!.showLink
                        return@outer
                    }
                    if (att is AttachModel.VideoAttachModel) {
                        thumbUrl = att.video!!.previewPicture
                        return@outer
                    }
                }
            }
        }

        if (thumbUrl != null) {
            val callback = BitmapTarget(posted, BitmapTarget.TYPE_MESSAGE_MAIL)
            // As in the chat handler, the runnable reads pendingTarget.target when it runs, and
            // showing waits for BitmapTarget's load or failure callback.
            pendingTarget.target = callback
            // The thumbnail loads (on the main thread, as the image loader wants) into the callback.
            val action = Runnable { AppUtils.loadBitmapWithListener(thumbUrl!!, pendingTarget.target) }
            AppUtils.postToMainThread(action)
        } else {
            posted.show()
        }
    }
}
