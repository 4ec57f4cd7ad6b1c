package views

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.models.user.friend.AddFriendModel
import java.lang.ref.WeakReference

/**
 * The friendship button of a profile (AddFriendModel): the link that fits the friendship state,
 * each link opening its own address when tapped. A request from this user waiting for an answer
 * also puts its decline link into the profile's choice container, when the profile handed one in.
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
        // Friends: remove; a request sent: revoke it; otherwise add (or accept a received request).
        val link = when {
            model.alreadyFriends -> model.deleteLink
            model.pendingExists -> model.revokeLink
            else -> model.addLink
        }
        link?.let { addView(it.display(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        val container = specialChoiceContainer.get()
        val decline = model.deleteLink
        if (model.inPendings && !model.alreadyFriends && decline != null && container != null) {
            container.addView(decline.display(context), specialChoiceParams)
        }
    }
}
