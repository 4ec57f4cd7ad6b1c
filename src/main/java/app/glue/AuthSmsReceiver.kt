/*
 * Receives broadcasts for an AuthenticatorActivity, and the mode fixed at construction picks the
 * one job it does. In mode 0 it handles the Play services SMS retrieval broadcast: when the status
 * code is 0 and the message holds "Parol: " followed by word characters, it shows a dialog and
 * passes the captured text to ActionClickListener for the re-enter button. Any other mode finishes
 * the activity when the action is the package name plus ".FINISH_AUTH". Broadcasts with any other
 * action are ignored in both modes.
 */
package app.glue

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.mail.dialog.ActionClickListener
import com.google.android.gms.common.api.Status
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import java.util.regex.Pattern

// SMS receiver
class AuthSmsReceiver(val activity: AuthenticatorActivity, val mode: Int) : BroadcastReceiver() {
    /**
     * In mode 0 a matching broadcast with no extras or no status makes the !! calls throw, and a
     * missing message or a message with no match shows nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            // Retrieved SMS
            0 ->
            // Receiver searches for the SMS_RETRIEVED
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED" == intent.action) {
                // Get the extras
                val extras = intent.extras
                // Status of the retrieval
                val status = extras!!.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS") as Status?
                if (status!!.statusCode == 0) {
                    // The message
                    val message = extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE") as String?
                    if (message != null) {
                        // Word characters after "Parol: "
                        val matcher = Pattern.compile("Parol: ([\\w]+)").matcher(message)
                        // find() takes the first match anywhere in the text, so for "Code Parol:
                        // ab12 ok" group 1 is "ab12", because the space ends the run of word
                        // characters.
                        if (matcher.find()) {
                            // Group
                            val password = matcher.group(1)

                            // Create builder
                            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                            builder.setTitle(R.string.oops)
                            // The negative button gets a null listener, so Cancel only dismisses
                            // the dialog.
                            builder.setMessage(builder.context.getText(R.string.possible_invalid_pass))

                            // Set confirm - Cancel actions and show
                            builder.setPositiveButton(R.string.re_enter, ActionClickListener(activity, 2, password))
                                .setNegativeButton(R.string.cancel, null).create().show()
                        }
                    }
                }
            }

            // Intent for finishing
            else ->
            // If called to finish
            if (SpacesChatsApp.instance!!.packageName + ".FINISH_AUTH" == intent.action) {
                // Finish the activity
                activity.finish()
            }
        }
    }
}
