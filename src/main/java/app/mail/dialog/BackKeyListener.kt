/*
 * Consumes only the release (action 1) of the back key (code 4), and only when the input area
 * exists and resetAndDismiss returns true.
 */
package app.mail.dialog

import android.content.DialogInterface
import android.view.KeyEvent

class BackKeyListener(val dialog: NewMessageDialog) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return i == 4 && event.action == 1 && dialog.inputArea?.resetAndDismiss() == true
    }
}
