package fragments

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * The app's dialog base: the dialogs build their own AlertDialog in onCreateDialog, and close
 * themselves without failing when their state was already saved.
 */
open class BaseDialogFragment : AppCompatDialogFragment() {

    /** The dialog this fragment shows, null until onCreateDialog has returned. */
    val createdDialog: Dialog?
        get() = dialog

    /**
     * Closes the dialog left from an earlier show before a new one is built; nothing happens
     * when there is none. [allowStateLoss] dismisses even after the state was saved.
     */
    fun updateDialog(allowStateLoss: Boolean, fromDismiss: Boolean) {
        val old = dialog ?: return
        if (!fromDismiss) old.dismiss()
        if (allowStateLoss) dismissAllowingStateLoss()
    }

    /** The same as [updateDialog], under the name some dialogs call it by. */
    fun initDialog(allowStateLoss: Boolean, fromDismiss: Boolean) = updateDialog(allowStateLoss, fromDismiss)

    /**
     * The dialog's content, built anew when a dialog button asks for it (app.widgets
     * ActionClickListener's last kind); a dialog with no content of its own gets an empty frame.
     */
    open fun createContentView(reload: Boolean): View = FrameLayout(requireContext())

    /** The choice that a rebuilt content shows again; null while nothing was chosen. */
    open var resolution: Any? = null

    /** Shows [value] as the chosen entry of the rebuilt content. */
    open fun applyResolution(value: Any) {}

    /** Closes the dialog, also when the activity's state was already saved. */
    fun dismissSafely() {
        dismissAllowingStateLoss()
    }
}
