/*
 * Handles taps on the message menu's private-answer, hide-attachments and reveal-attachments
 * buttons, choosing the branch from the action code fixed at construction. The private answer goes
 * through ChatApi.answerMessage, while hide and reveal each send a chat API request carrying the
 * app's CK value and the message's outer id, with a StatusResponseHandler for the result. Every
 * branch dismisses the menu dialog.
 */
package app.chat.moderation

import app.chat.async.ChatApi
import app.chat.async.ChatMessageLoader
import app.chat.async.StatusResponseHandler
import app.cyrinex.functions.SpacesChatsLambda
import app.upload.RequestParams
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel

class AttachesClickListener(message: ChatMessageModel, messageMenuDialog: AlertDialog, action: Int) : View.OnClickListener {
    private val message: ChatMessageModel
    private val messageMenuDialog: AlertDialog
    private val action: Int
    /**
     * Argument order selects this overload, which fixes the action to ANSWER_PRIVATELY; the
     * primary constructor takes an explicit code.
     */
    constructor(messageMenuDialog: AlertDialog, message: ChatMessageModel) : this(message, messageMenuDialog, ANSWER_PRIVATELY)

    override fun onClick(v: View) {
        val outerId = ChatMessageLoader.Companion.INITIAL_OFFSET
        when (action) {
            ANSWER_PRIVATELY -> {
                messageMenuDialog.dismiss()
                // Both exception types are caught and dropped, so a failed private answer leaves
                // the dialog closed without crashing the click.
                try {
                    ChatApi.answerMessage(message.roomId,
                        message, SpacesChatsLambda(20, message))
                } catch (ignored: IllegalStateException) {
                } catch (ignored: IllegalArgumentException) {
                }
            }
            HIDE_ATTACHES -> {
                val messageId = message.outerId
                val requestParams = RequestParams()
                val app = SpacesChatsApp.instance!!
                requestParams.put("CK", app.ck())
                requestParams.put("Msg_id", messageId)
                val request = e_2.L(e_2.t("api/chat"), "hideAttaches", requestParams)
                // The second argument is the only difference from the reveal branch apart from the
                // method name: 0 here for hide, 1 for reveal.
                request.successHandler = StatusResponseHandler(messageId, 0)
                request.execute()
                messageMenuDialog.dismiss()
            }
            else -> {
                val messageId = message.outerId
                val requestParams = RequestParams()
                val app = SpacesChatsApp.instance!!
                requestParams.put("CK", app.ck())
                requestParams.put("Msg_id", messageId)
                val request = e_2.L(e_2.t("api/chat"), "revealAttaches", requestParams)
                request.successHandler = StatusResponseHandler(messageId, 1)
                request.execute()
                messageMenuDialog.dismiss()
            }
        } //end when
    } //end onClick

    companion object {
        private const val ANSWER_PRIVATELY = 0
        private const val HIDE_ATTACHES = 1
    }

    init {
        this.message = message
        this.messageMenuDialog = messageMenuDialog
        this.action = action
    }
}
