/*
 * Sends a view click to one of five behaviours, chosen by an action code: opening a contact list,
 * opening a share link, applying a code format tag, switching a pager tab, or jumping to a page.
 * The stored target is cast to the type the chosen behaviour expects, so a target that does not
 * match its code throws when clicked. Position carries the list type, tab, tag index or page
 * number.
 */
package app.chats.async

import android.os.Bundle
import android.view.View
import app.chat.format.PageJumpTask
import app.chat.format.PaginationView
import app.handlers.DeepLinkRouter
import app.attach.AppUtils
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.views.ActionBarView
import com.alladex.app.cyrinex.views.FormatPanelView
import com.alladex.app.cyrinex.views.PagerSlidingTabStrip
import androidx.navigation.fragment.NavHostFragment

class ClickDispatcher : View.OnClickListener {
    val action: Int
    val target: Any
    val position: Int

    /**
     * Shortcut for the share-link behaviour, code 1.
     */
    constructor(position: Int, target: ActionBarView) {
        action = 1
        this.target = target
        this.position = position
    }

    constructor(target: Any, position: Int, action: Int) {
        this.action = action
        this.target = target
        this.position = position
    }

    override fun onClick(button: View?) {
        when (action) {
            0 -> {
                // Opens the contact list screen for the chosen list type
                val navigator = NavHostFragment.findNavController(target as ContactsFragment)
                val bundle = Bundle()
                // The chosen list type reaches the destination under the "list" key.
                bundle.putInt("list", position)
                navigator.navigate(2131361889, bundle, null)
            }
            1 -> {
                target as ActionBarView
                // Only positions above zero open the link. A missing URL becomes an empty string,
                // but a null info throws.
                if (position > 0) {
                    DeepLinkRouter.openUrlFromView(
                        button,
                        target.info!!.bundle?.getString("share_users_url") ?: ""
                    )
                }
            }
            2 -> {
                target as FormatPanelView
                // The panel is hidden before the tag at this position of the format tag table is
                // applied.
                target.contentView.visibility = View.GONE
                target.buttonView.applyIconTint(2131099881, false)
                target.applyFormat("code", FormatPanelView.formatTags[position] as String?)
            }
            3 -> {
                target as PagerSlidingTabStrip
                target.viewPager!!.setCurrentItem(position)
            }
            else -> {
                target as PaginationView
                // Buttons are disabled first. The page jump task is then posted to the main thread
                // rather than run inside this click.
                target.disableButtons()
                AppUtils.postToMainThread(PageJumpTask(target, position, 1))
            }
        }
    }
}
