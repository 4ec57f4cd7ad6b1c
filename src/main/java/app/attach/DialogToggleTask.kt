/*
 * Toggles the shared progress dialog. The first run shows it and reposts this task 20 seconds
 * later on the main handler. If the dialog is still showing then, it is dismissed with a
 * no-connection toast.
 */
package app.attach

import android.app.Dialog
import android.widget.Toast

import com.alladex.app.cyrinex.SpacesChatsApp
import app.common.CommonStrings

class DialogToggleTask : Runnable {
    override fun run() {
        val dialog: Dialog? = AppUtils.progressDialog
        if (null != dialog) {
            val activity = dialog.ownerActivity
            if (null != activity) {
                // Nothing happens when the dialog has no owner activity or that activity is
                // destroyed.
                if (!activity.isDestroyed) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                        val app = SpacesChatsApp.instance
                        app!!.showToast(Toast.LENGTH_SHORT, CommonStrings.noConnection)
                    } else {
                        dialog.show()
                        val app = SpacesChatsApp.instance
                        app!!.mainHandler.postDelayed(this, 20000)
                    }
                }
            }
        }
    }
}
