package app.chat.async

import android.content.Context
import android.os.Bundle
import app.attach.ListenerRegistry
import app.chat.ui.BanDialogFragment
import app.glue.MediaViewerActivity
import app.messaging.MessageSender
import app.attach.AppUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import org.json.JSONObject

/**
 * The kind picks the payload type: 0 uses a Context, 1 uses the AuthorUserModel, 3 a callback,
 * and any other kind uses an Int passed to MessageSender.
 */
class ActionResponseHandler private constructor(
    val kind: Int,
    val userId: Int,
    val chatType: Int,
    val payload: Any?
) : Function2<Int, JSONObject?, Unit> {

    /**
     * The payload 2 reaches MessageSender.handleResponse as its Int argument.
     */
    constructor(userId: Int, chatType: Int) : this(2, userId, chatType, 2)

    constructor(userId: Int, chatType: Int, context: Context) : this(0, userId, chatType, context)

    constructor(userId: Int, chatType: Int, user: AuthorUserModel) : this(1, userId, chatType, user)

    /**
     * Kind 3 answers a sent chat message: the sender's callback runs once the server took it.
     */
    constructor(callback: (() -> Unit)?, kind: Int) : this(kind, 0, 0, callback)

    override fun invoke(
        p1: Int,
        p2: JSONObject?
    ) {
        when (kind) {
            0 -> {
                p2!!
                val context = payload as Context
                // Positive and non-positive userId get different messages. The ban listeners
                // (event 56, the banned user) is told either way, even without a MediaViewerActivity.
                if (userId > 0) {
                    var activity: MediaViewerActivity? = null
                    if (context is MediaViewerActivity) activity = context
                    activity?.showMessageWithLink(-1, AppUtils.getString2(2132018418), "")
                } else {
                    var activity: MediaViewerActivity? = null
                    if (context is MediaViewerActivity) activity = context
                    activity?.showMessageWithLink(-1, AppUtils.getString2(2132018426), "")
                }
                ListenerRegistry.dispatch(56, chatType)
            }
            1 -> {
                val response = p2!!
                val fragment = BanDialogFragment()
                val bundle = Bundle()
                bundle.putInt("id", userId)
                bundle.putInt("type", chatType)
                bundle.putParcelable("user", payload as AuthorUserModel)
                // The server "message" becomes the dialog text; getString throws if it is absent.
                bundle.putCharSequence("text", response.getString("message"))
                fragment.arguments = bundle
                // Throws if no current activity callback is set.
                val manager = SpacesChatsApp.instance!!.currentCallback!!.supportFragmentManager
                fragment.show(manager, BanDialogFragment::class.java.name)
            }
            3 -> {
                (payload as (() -> Unit)?)?.invoke()
            }
            else -> {
                val response = p2!!
                MessageSender.handleResponse(userId, chatType, payload as Int?, response)
            }
        }
    }
}
