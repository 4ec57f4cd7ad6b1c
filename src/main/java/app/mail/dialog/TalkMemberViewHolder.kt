/*
 * Holds a MemberView for one talk member and navigates to a destination when the view is clicked.
 * The adapter sets model in bindItem, before any click reads it.
 */
package app.mail.dialog

import android.text.TextUtils
import android.view.View
import app.util.BundleUtils
import app.contacts.MemberView
import app.navigation.ChatNavigator
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkMembersFragment
import androidx.navigation.fragment.NavHostFragment

class TalkMemberViewHolder(
        val fragment: TalkMembersFragment,
        val view: MemberView) : BaseViewHolder(view), View.OnClickListener {

    var model: TalkMemberModel? = null

    /**
     * Navigates only for members with a non-empty url; the destination gets the member's name and
     * an "welsarix" flag.
     */
    override fun onClick(v: View) {
        // model must already be set; a click before bindItem throws.
        if (!TextUtils.isEmpty(model!!.url)) {
            ChatNavigator.navigate(
                    NavHostFragment.findNavController(fragment),
                    2131362954,
                    BundleUtils.bundleOf(
                            Pair("welsarix", true),
                            Pair("name", model!!.name)
                    ),
                    null,
                    0,
                    12
            )
        }
    }

    init {
        // Set non-clickable first; on Android, setOnClickListener below makes the view clickable
        // again, so this call alone does not block clicks.
        view.setClickable(false)
        view.setFocusable(false)
        view.setFocusableInTouchMode(false)
        view.setOnClickListener(this)
    }
}
