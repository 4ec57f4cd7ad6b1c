/*
 * Callback the new message composer gives the message loader; it moves the returned MessageModel
 * onto the main thread inside a DispatchRunnable.
 */
package app.mail.dialog

import app.core.DispatchRunnable
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel

class MessageSentHandler(private val fragmentHolder: NewMessageDialog.MessageInputArea, private val fragment: NewMessageDialog) :(MessageModel)->Unit{
    override fun invoke(model: MessageModel) {
        SpacesChatsApp.postToMainThread(DispatchRunnable(fragmentHolder, model, fragment, 6))
    }
}
