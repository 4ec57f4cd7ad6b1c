/*
 * Handles a dialog button by action code. Code 0 posts a StartupTask to the sync controller's
 * network handler, code 1 passes the dialog and button to SyncContactModel.cancelDialog, and other
 * codes do nothing.
 */
package app.chats.async

import android.content.DialogInterface
import app.chat.async.BaseSyncController
import app.chat.callbacks.StartupTask
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

class DialogActionListener(val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                BaseSyncController.networkHandler!!.post(StartupTask(5))
            }
            1 -> SyncContactModel.cancelDialog(dialogInterface, i)
            else -> {
            }
        }
    }
}
