/*
 * Sends a call-moderator request for the tapped message when the menu's complain button is
 * pressed. The message's outer id goes under Call_moder; the success handler is built around a
 * callback holding the menu dialog and the context, and the error handler around one holding the
 * popup view.
 */
package app.chat.moderation

import app.chat.async.ChatMessageLoader
import logging.Logger2
import app.responses.ResponseHandler
import app.cyrinex.functions.DismissCallback
import app.cyrinex.functions.SpacesChatsLambda
import app.chat.async.ResultCallbackHandler
import app.upload.RequestParams
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel

class CallModerClickListener(private val chatView: ChatMessageView, private val message: ChatMessageModel,
                                 private val messageMenuDialog: AlertDialog, private val popupView: MessageMenuView) : View.OnClickListener {
    override fun onClick(v: View) {
        val outerId = ChatMessageLoader.Companion.INITIAL_OFFSET
        val context = chatView.context
        val messageId = message.outerId
        val dismissCallback = DismissCallback(22, messageMenuDialog)
        val cancelCallback = SpacesChatsLambda(21, popupView)
        val requestParams = RequestParams()
        requestParams.put("Call_moder", messageId)
        Logger2.log(SpacesChatsApp.instance, requestParams, "CK")
        val request = e_2.L(e_2.t("api/chat"), "callModer", requestParams)
        request.successHandler = ResultCallbackHandler(dismissCallback, context, 0)
        request.errorHandler = ResponseHandler(13, cancelCallback)
        // Unlike the other menu listeners, this one does not dismiss the dialog itself; the dialog
        // only reaches the success callback.
        request.execute()
    }

}
