/*
 * Closes out a ReplyReasonDialog when its button is clicked: it may post a wait message, then
 * releases the dialog's input field, runs its cancel callback and updates the dialog.
 */
package app.chat.ui

import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView
import app.glue.MediaViewerActivity

class ButtonClickAction(
    val button: ButtonView,
    val dialog: ReplyReasonDialog,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        // The wait message appears only when the button's context is a MediaViewerActivity; with
        // any other host the click goes straight to the dialog cleanup.
        if (button.context is MediaViewerActivity) {
            (button.context as MediaViewerActivity)
                .showMessageWithLink(
                    -1,
                    SpacesChatsApp.getString(
                        R.string.pleaseWaitMonitoringChatStart
                    ),
                    ""
                )
        }

        dialog.inputText?.isCursorVisible = false
        dialog.onCancel?.invoke()
        dialog.inputText?.let { AppUtils.hideKeyboard(it) }

        dialog.updateDialog(false, false)
    }
}
