/*
 * Carries out the message menu's send-message and blacklist actions, then dismisses the menu
 * dialog in every branch. The first two branches act only when the view's context is a
 * MediaViewerActivity and do nothing else otherwise; the last branch calls startTalk on
 * BlacklistLoader, imported here under the alias TalkClickListener.
 */
package app.chat.moderation

import app.chat.async.BlacklistLoader as TalkClickListener
import app.chat.async.BlacklistLoader
import app.chat.callbacks.StartupTask
import app.navigation.ChatNavigator
import app.utils.ChatHelpers
import app.glue.MediaViewerActivity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel

/**
 * action 0 - send message, 1 - add to blacklist, 2 - delete from blacklist.
 */
class MenuActionClickListener(chatView: ChatMessageView, message: ChatMessageModel, dialog: AlertDialog,
                                                  action: Int) : View.OnClickListener {
    private val message: ChatMessageModel
    private val action: Int
    private val chatView: ChatMessageView
    private val dialog: AlertDialog

    /**
     * Argument order selects this overload, which fixes the action to ADD_TO_BLACK_LIST.
     */
    constructor(chatView: ChatMessageView, dialog: AlertDialog, message: ChatMessageModel)
            : this(chatView, message, dialog, ADD_TO_BLACK_LIST) 

    override fun onClick(v: View) {
        val context = chatView.context
        when (action) {
            SEND_MESSAGE -> {
                (context as? MediaViewerActivity)?.requestManager?.let { requestManager ->
                    ChatNavigator.call(requestManager, R.id.message_to_user_nav, bundleOf(
                        "mail_dialog" to true,
                        "standard_back" to true,
                        "name" to message.name,
                    ))
                }
                dialog.dismiss()
            }
            ADD_TO_BLACK_LIST -> {
                (context as? MediaViewerActivity)?.let {
                    // The blocked user is identified by the message's outer id and author.
                    ChatHelpers.blockUser(it, 20, message.outerId, message.author())
                }
                dialog.dismiss()
            }
            else -> {
                val startLoading = BlacklistLoader.ADD_TO_BLACKLIST
                // name must be non-null here, or the !! check throws before the dialog is
                // dismissed.
                val name = message.name!!
                TalkClickListener.startTalk(context, name, StartupTask(11))
                dialog.dismiss()
            }
        } //end when
    } //end onClick

    companion object {
        private const val SEND_MESSAGE = 0
        private const val ADD_TO_BLACK_LIST = 1
    }

    init {
        this.chatView = chatView
        this.message = message
        this.dialog = dialog
        this.action = action
    }
}
