package app.mail.dialog

import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment

/**
 * Run once the server has let the user leave the talk (kind 0 from the talk's button, kind 1 with
 * the talk deleted, from its menu): the mail screen goes back to the contact list.
 */
class ContactUpdateTask(private val fragment: TalkControlFragment, private val kind: Int) : CompletionCallback() {

    override fun execute() {
        SpacesChatsApp.postToMainThread(Runnable {
            (fragment.activity as? MailActivity)?.returnToList()
        })
    }
}
