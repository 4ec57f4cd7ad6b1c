/*
 * Handles taps on ProfileHeaderFragment's three tab buttons. The action id picks the destination,
 * the fragment's NavController opens it, and the matching button becomes the selected one.
 */
package app.chat.ui

import android.view.View
import androidx.core.os.bundleOf
import app.navigation.ChatNavigator as NavigationHelper
import com.alladex.app.cyrinex.R

class ActionClickListener(
    @JvmField val fragment: ProfileHeaderFragment,
    @JvmField val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // ProfileHeaderFragment wires ids 0, 1 and 2; any other id also falls to the last branch.
        when (actionId) {
            0 -> {
                val presenter = fragment.presenter
                if (presenter != null) {
                    NavigationHelper.navigateTo(presenter, R.id.chats_fragment, bundleOf())
                }
                // Clearing first leaves only the tapped button selected. When presenter is null,
                // navigation is skipped but the selection still moves.
                fragment.clearSelection()
                if (fragment.firstButton != null) {
                    fragment.firstButton!!.isSelected = true
                }
            }

            1 -> {
                val presenter = fragment.presenter
                if (presenter != null) {
                    NavigationHelper.navigate(presenter, R.id.contacts_fragment, bundleOf())
                }
                fragment.clearSelection()
                if (fragment.secondButton != null) {
                    fragment.secondButton!!.isSelected = true
                }
            }

            else -> {
                val presenter = fragment.presenter
                if (presenter != null) {
                    // Only this branch passes an argument, "journal" set to true.
                    NavigationHelper.navigate(presenter, 2131362957, bundleOf("journal" to true))
                }
                fragment.clearSelection()
                if (fragment.thirdButton != null) {
                    fragment.thirdButton!!.isSelected = true
                }
            }
        }
    }
}
