/*
 * Turns a received chat message into a system notification, run as a one-argument callback with
 * the message model. It drops messages not addressed to the signed-in user, strips HTML from the
 * sender and text, and builds a NotificationPoster whose tap opens the chat destination for the
 * message's room. On Android P and later it also attaches the sender as a Person. A picture or
 * video attachment hands showing to a BitmapTarget once the thumbnail load is posted to the main
 * thread; otherwise the notification is shown at once.
 */
package app.chat.notify

import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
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
import util.AppUtils

class ChatMessageHandler(
    val payload: JSONObject,
    val pendingTarget: PendingTarget
) : Lambda<Unit>(1), (ChatMessageModel) -> Unit {

    override fun invoke(message: ChatMessageModel) {
        // With no signed-in user the id falls back to 0, so only messages whose dst is also 0 get
        // past the check below; any other mismatch returns without a notification.
        val myId = SpacesChatsApp.instance!!.sessionUser?.outerId ?: 0
        if (message.dst != myId) {
            return
        }

        // A null sender name or text becomes an empty string before its HTML is stripped, so
        // HtmlTextHelper always receives a string.
        val rawSrcName = message.name ?: ""
        val senderName = HtmlTextHelper(rawSrcName).getPlainText()
        val rawText = message.message ?: ""
        val plainText = HtmlTextHelper(rawText).getPlainText()

        val context: Context = SpacesChatsApp.instance!!.applicationContext
        val tag = message.outerId.toString()
        // getInt throws a JSONException when the payload has no act that converts to an int, which
        // ends the handler before anything is posted.
        val act = payload.getInt("act")
        val posted = NotificationPoster(
            context, tag, act,
            senderName, plainText,
            "Новое сообщение от $senderName"
        )

        val appCtx: Context = SpacesChatsApp.instance!!.applicationContext
        val builder = NavDeepLinkBuilder(appCtx)
        val navigator = PermissiveNavigatorProvider()
        val inflater = GraphInflater(appCtx, navigator)
        val graph = inflater.inflate(R.navigation.nav_graph)
        builder.setGraph(graph)
        val emptyArgs: Bundle? = null
        // The back stack is reset to the single chat destination. Its arguments are attached
        // afterwards through builder.setArguments.
        builder.setDestination(R.id.chat, emptyArgs)
        val roomId = message.roomId
        val roomName = message.roomName
        val args = bundleOf(
            KeyValuePair("room_id", roomId),
            KeyValuePair("name", roomName)
        )
        // setArguments puts the bundle under the navigation deep-link extras key, so the opened
        // chat receives room_id and name.
        builder.setArguments(args)
        posted.pendingIntent = builder.createPendingIntent()

        // Person.Builder exists only from Android P (API 28), hence the check; on older versions
        // the notification goes out without a person.
        fun personic() {
            val androidApi = Build.VERSION.SDK_INT
            if (androidApi >= Build.VERSION_CODES.P) {
                val bmp = message.avatarBitmap
                val icon: Icon = Icon.createWithBitmap(bmp)
                val builder = Person.Builder()
                val phonePerson = builder.setIcon(icon)
                    .setName(senderName)
                    .build()
                val ref = phonePerson
                posted.person = ref
            }
        }
        personic()

        // The first picture or video attachment in list order supplies the thumbnail, a picture
        // its showLink and a video its previewPicture; the !! throws if that attachment holds no
        // picture or video object.
        var thumbUrl: String?
        run {
            thumbUrl = null
            val attaches = message.attachments
            if (attaches != null) {
                for (att in attaches) {
                    if (att is AttachModel.PictureAttachModel) {
                        thumbUrl = att.picture!!.showLink
                        break
                    }
                    if (att is AttachModel.VideoAttachModel) {
                        thumbUrl = att.video!!.previewPicture
                        break
                    }
                }
            }
        }
        if (thumbUrl != null) {
            val callback = BitmapTarget(posted, BitmapTarget.TYPE_MESSAGE)
            // The runnable below reads pendingTarget.target when it runs rather than capturing
            // callback, so whatever is stored there at that moment receives the bitmap.
            pendingTarget.target = callback
            // The thumbnail loads (on the main thread, as the image loader wants) into the callback.
            val action = Runnable { AppUtils.loadBitmapWithListener(thumbUrl!!, pendingTarget.target) }
            AppUtils.postToMainThread(action)
        } else {
            // Without a thumbnail there is nothing to wait for; otherwise BitmapTarget calls show
            // on load or on failure.
            posted.show()
        }
    }
}
