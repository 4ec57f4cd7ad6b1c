/*
 * Dispatches one message action chosen by kind. Kind 0 sends an update out to open contact-list
 * screens, kinds 1 to 10 each call one MessageModel helper, and any other kind calls
 * sendMessageAction. Kind 0 does nothing when the message has no contact.
 */
package app.chat.async

import app.dispatch.DispatchRunnable
import com.alladex.app.cyrinex.models.mail.MessageModel

/**
 * Runs one of several message actions selected by [kind].
 *
 * Kind 0 posts an update for the message to every open chat screen
 * that shows the message's contact list.
 */
class MessageTask(
    private val message: MessageModel,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val contact = message.contact

                if (contact != null) {
                    val iterator = ContactListLoader.instances.iterator()

                    while (iterator.hasNext()) {
                        val chatScreen = iterator.next().get()

                        if (chatScreen != null) {
                            // A screen qualifies when its mode equals the contact's list, or when
                            // its mode is 6 and newCnt is above zero. For example, a contact with
                            // list 2 and newCnt 3 updates screens in modes 2 and 6, while newCnt 0
                            // updates only mode 2.
                            val shouldUpdate =
                                chatScreen.contactsState!!.mode == contact.list ||
                                        (chatScreen.contactsState!!.mode == 6 && contact.newCnt > 0)

                            if (shouldUpdate) {
                                // The update is posted to the screen's own handler as a
                                // DispatchRunnable with code 9 instead of being run on this
                                // thread.
                                chatScreen.handler.post(
                                    DispatchRunnable(
                                        message,
                                        9,
                                        chatScreen
                                    )
                                )
                            }
                        } else {
                            // A screen that has been collected leaves a null reference, which is
                            // pruned from instances here.
                            iterator.remove()
                        }
                    }
                }
            }

            1 -> {
                MessageModel.registerListeners(message)
            }

            2 -> {
                MessageModel.applyUnreadChange(message)
            }

            3 -> {
                MessageModel.applyUnreadAndSync(message)
            }

            4 -> {
                MessageModel.sendRecipientAction(message)
            }

            5 -> {
                MessageModel.requestRawText(message)
            }

            6 -> {
                MessageModel.applyFlagCleared(message)
            }

            7 -> {
                MessageModel.restoreStateLocally(message)
            }

            8 -> {
                MessageModel.applyFavoriteChange(message)
            }

            9 -> {
                MessageModel.applyDeletedState(message)
            }

            10 -> {
                MessageModel.notifyContactChanged(message)
            }

            else -> {
                MessageModel.sendMessageAction(message)
            }
        }
    }
}
