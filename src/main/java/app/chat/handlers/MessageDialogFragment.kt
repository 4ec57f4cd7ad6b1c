/*
 * Shows a warning dialog with an HTML-formatted message and a close button wired to
 * ViewClickListener(1, this). action, onConfirm and callback are one property under three names.
 * isShowing lives in the companion, so every instance shares it.
 */
package app.chat.handlers

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.alladex.app.cyrinex.views.base.ButtonView
import dialogs.AlertDialogBuilder
import fragments.BaseDialogFragment
import androidx.core.text.HtmlCompat as HtmlUtils
import app.attach.AppUtils

class MessageDialogFragment : BaseDialogFragment() {
    var action: (() -> Unit)? = null
    // The action under the name the close click runs it by, before the dialog is dismissed.
    var onConfirm: (() -> Unit)? by this::action
    /**
     * Because these delegate to this::action, setting callback to f also makes action and
     * onConfirm return f.
     */
    var callback: (() -> Unit)? by this::action
    companion object {
        var isShowing: Boolean = false
        // The flag under the name the room list checks it by.
        var isShown: Boolean by this::isShowing
    }
    /**
     * Any instance that pauses clears the shared flag.
     */
    override fun onPause() { super.onPause(); isShowing = false }

    override fun onCreateDialog(state: Bundle?): Dialog {
        super.onCreateDialog(state)
        val builder = AlertDialogBuilder(requireContext(), com.alladex.app.cyrinex.R.style.Theme_MtMailDialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(com.alladex.app.cyrinex.R.layout.layout_no_messages_dialog_fragment, null, false)
        val messageText = view.findViewById<TextView>(com.alladex.app.cyrinex.R.id.tv_message_text)
        // Flag 0 passed to fromHtml selects the legacy HTML mode.
        messageText.text = HtmlUtils.fromHtml(AppUtils.getString(com.alladex.app.cyrinex.R.string.lawless_room_warning), 0)
        val closeButton = view.findViewById<ButtonView>(com.alladex.app.cyrinex.R.id.btn_close)
        closeButton.applyIconTint(2131099746, false)
        closeButton.setOnClickListener(ViewClickListener(1, this))
        // The dialog from super.onCreateDialog is discarded. The one returned is built from the
        // inflated view.
        val dialog2 = builder.setView(view).create()
        return dialog2
    }
}
