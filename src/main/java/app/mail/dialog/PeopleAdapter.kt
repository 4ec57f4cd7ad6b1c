package app.mail.dialog

import app.glue.MediaViewerActivity
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView

/**
 * Run once the server has cleared a talk and its cached messages are gone (TalkControlButtonListener
 * action 3, kind 0): the screen that holds the button tells the user so.
 */
class PeopleAdapter(private val kind: Int, private val button: ButtonView) : CompletionCallback() {

    override fun execute() {
        SpacesChatsApp.postToMainThread(Runnable {
            (button.context as? MediaViewerActivity)?.showMessageWithLink(SpacesChatsApp.string(R.string.talk_cleared))
        })
    }
}
