package views

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.async.ChatApi
import com.alladex.app.cyrinex.models.user.friend.AddFriendModel
import java.lang.ref.WeakReference

/**
 * The friendship button of a profile or a user row (AddFriendModel): the link that fits the
 * friendship state, each making its friend request when tapped. A request from this user waiting
 * for an answer also shows its decline link: in the profile's choice container, when the profile
 * handed one in, else beside the accept link.
 */
class FriendView(context: Context) : LinearLayout(context) {

    var specialChoiceContainer: WeakReference<ViewGroup?> = WeakReference(null)
    var specialChoiceParams: ViewGroup.LayoutParams? = null

    fun setModel(model: AddFriendModel) {
        removeAllViews()
        // The server's refusal (error) is shown instead of any link.
        if (!TextUtils.isEmpty(model.error)) {
            addView(TextView(context).apply { text = model.error })
            return
        }
        // Friends: remove; a request sent: revoke it; otherwise add (or accept a received request:
        // an offer back makes friends). Each link's tap asks the site through ChatApi, whose answer
        // tells the profile and the friends lists (events 51-55).
        val (link, action) = when {
            model.alreadyFriends -> model.deleteLink to { ChatApi.deleteFriend(model.friendName) }
            model.pendingExists -> model.revokeLink to { ChatApi.revokeOffer(model.friendName) }
            else -> model.addLink to { ChatApi.offerFriend(model.friendName, "") }
        }
        link?.let { addView(it.display(context).apply { setOnClickListener { action() } }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        val container = specialChoiceContainer.get()
        val decline = model.deleteLink
        if (model.inPendings && !model.alreadyFriends && decline != null) {
            // A received request's decline (by the offerer's id): in the profile's choice container,
            // else beside the accept link (a row of the pending offers).
            val view = decline.display(context).apply { setOnClickListener { ChatApi.rejectFriend(model.outerId) } }
            if (container != null) container.addView(view, specialChoiceParams) else addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
