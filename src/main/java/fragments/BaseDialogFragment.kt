package fragments

import android.app.Dialog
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

    /** Closes the dialog, also when the activity's state was already saved. */
    fun dismissSafely() {
        dismissAllowingStateLoss()
    }
}
