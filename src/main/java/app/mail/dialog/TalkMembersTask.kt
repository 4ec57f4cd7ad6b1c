/*
 * Updates the MailActivity subtitle on the main thread. Kind 0 only posts a kind-1 copy, and any
 * other kind asks the activity's listener to update the subtitle. Nothing happens outside a
 * MailActivity or without a listener.
 */
package app.mail.dialog

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkMembersFragment

class TalkMembersTask(
        val fragment: TalkMembersFragment,
        val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                SpacesChatsApp.postToMainThread(TalkMembersTask(this.fragment, 1))
            }
            else -> {
                val activity: MailActivity? = fragment.activity as? MailActivity
                activity?.listener?.updateSubtitle()
            }
        }
    }
}
