/*
 * Opens the per-message action menu or toggles a message's attachments, depending on which
 * constructor built the listener. Mode 0 builds a MessageMenuView, wraps it in an AlertDialog,
 * attaches a listener to every menu button and shows the dialog; the same dialog is passed to each
 * listener so it can be dismissed after an action. The other mode only flips the attachments
 * layout of the chat view.
 */
package app.chat.moderation

import app.chat.handlers.MultiClickListener
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel

class ChatMenuClickListener private constructor(mode: Int, chatView: ChatMessageView, message: ChatMessageModel) : View.OnClickListener {
    private val chatView: ChatMessageView
    private val message: ChatMessageModel
    // 0 opens the message menu, anything else toggles the attachments
    private val mode: Int
    /**
     * The two public constructors differ only in argument order: chatView first gives mode 0,
     * message first gives mode 1.
     */
    constructor(chatView: ChatMessageView, message: ChatMessageModel) :
            this(0, chatView, message)

    constructor(message: ChatMessageModel, chatView: ChatMessageView)
            : this(1, chatView, message)

    override fun onClick(v: View) {
        when(mode) {
            0 -> {
                val context = chatView.context
                val popupView = MessageMenuView(context, message)
                val messageMenuDialog = AlertDialog.Builder(context, R.style.ChatMenuDialogTheme)
                    .setView(popupView)
                    .create()
                val userLinkButton = popupView.userLink
                // Action codes route to branches elsewhere: 0 here is write-to-user, the
                // three-argument MenuActionClickListener means add to blacklist, and 2 falls to
                // its last branch.
                userLinkButton.setOnClickListener(MultiClickListener(popupView, message, messageMenuDialog, 7))
                val writeToUserButton = popupView.writeToUser
                writeToUserButton.setOnClickListener(MenuActionClickListener(chatView, message, messageMenuDialog, 0))
                val addToBlackListButton = popupView.addToBlackList
                addToBlackListButton.setOnClickListener(MenuActionClickListener(chatView, messageMenuDialog, message))
                val deleteFromBlackListButton = popupView.deleteFromBlackList
                deleteFromBlackListButton.setOnClickListener(MenuActionClickListener(chatView, message, messageMenuDialog, 2))
                val answerPrivateButton = popupView.answerPrivate
                answerPrivateButton.setOnClickListener(AttachesClickListener(messageMenuDialog, message))
                val hideAttachesButton = popupView.hideAttaches
                // 1 selects hide; the 2 below falls through to the reveal branch of
                // AttachesClickListener.
                hideAttachesButton.setOnClickListener(AttachesClickListener(message, messageMenuDialog, 1))
                val revealAttachesButton = popupView.revealAttaches
                revealAttachesButton.setOnClickListener(AttachesClickListener(message, messageMenuDialog, 2))
                val complainModerButton = popupView.complainModer
                complainModerButton.setOnClickListener(CallModerClickListener(chatView, message, messageMenuDialog, popupView))
                messageMenuDialog.show()
            }
            else -> {
                val attachments = chatView.attachmentsLayout
                // With an empty reveal URL nothing changes; otherwise visible becomes gone and any
                // other state becomes visible.
                if (!TextUtils.isEmpty(message.revealAttachesURL)) {
                    attachments.visibility = if (attachments.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
        } //end when
    } //end onClick

    init {
        this.chatView = chatView
        this.message = message
        this.mode = mode
    }
}
