/*
 * Runs one of three steps chosen by mode. Mode 1 posts a mode-2 copy of itself to the main thread.
 * Mode 2 asks the activity's listener, if set, to update the subtitle. Any other mode navigates,
 * passing listType as "list".
 */
package app.glue

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import androidx.core.os.bundleOf

// Mail task runner
class MailTaskRunnable(val activity: MailActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            1 -> {
                // Post subtitle update
                SpacesChatsApp.postToMainThread(MailTaskRunnable(activity, 2))
                return
            }
            2 -> {
                // Listener update subtitle
                activity.listener?.updateSubtitle()
                return
            }
        }

        // Navigate with the current list type
        val navController = activity.navController
        if (navController != null) {
            // popUpTo with inclusive true also removes that destination from the back stack, and a
            // null navController skips navigation.
            navController.navigate(2131362958, bundleOf(
                *arrayOf(Pair("list", activity.listType))
            ), androidx.navigation.NavOptions.Builder().setPopUpTo(2131362635, true, false).build())
        }
    }
}
