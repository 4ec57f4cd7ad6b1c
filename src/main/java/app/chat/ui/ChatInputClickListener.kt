package app.chat.ui

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.viewModels

/**
 * Mode 0 sends a backspace, 1 closes the emoji popup, 2 clears pending state, and any other mode
 * toggles the chat's private flag.
 */
class ChatInputClickListener(
    val owner: ChatComposerBase,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // sends a soft-keyboard backspace (keycode 67) to the input
                owner.inputField?.dispatchKeyEvent(
                    KeyEvent(0L, 0L, 0, 67, 0, 0, 0, 0, 6)
                )
            }

            1 -> {
                // Outside inline mode the popup is dismissed only when it is showing, after
                // setting keyboardRestore and pendingHide. In inline mode it is always dismissed.
                if (!owner.inlineMode) {
                    val popup = owner.emojiPopup
                    if (popup != null && popup.isShowing) {
                        owner.keyboardRestore = true
                        owner.pendingHide = true
                    } else {
                        return
                    }
                }
                owner.dismissPopup(false)
            }

            2 -> owner.clearPendingState()
            else -> {
                val viewModel = owner.viewModels<ReplyViewModel>(ownerProducer = { owner.requireActivity() })
                val key = owner.chatId.toString()
                // A missing flag counts as off, so the first tap turns it on.
                val visible = !(viewModel.value.getItem(owner.chatId.toString()).isPrivate.value ?: false)
                viewModel.value.getItem(key).isPrivate.value = visible
            }
        }
    }
}
