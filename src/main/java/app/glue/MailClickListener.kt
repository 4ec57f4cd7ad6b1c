/*
 * One click listener whose mode, fixed at construction, picks the action. Mode 0 returns the
 * activity to its list, mode 1 shows an action dialog for the activity's current contact, and any
 * other value calls MailActivity.setupViewModel with a bundle holding min_size 2. The dialog path
 * reads activity.contact and listType and shows nothing when the contact is null or new, or when
 * it has no actions.
 */
package app.glue

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.mail.dialog.ActionClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.ui.MailActivity
import androidx.appcompat.app.AlertDialog

// Click listener
class MailClickListener(val activity: MailActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 0) {
            // Return to the list.
            activity.returnToList()
            return
        }

        if (mode != 1) {
            val bundle = Bundle()
            bundle.putInt("min_size", 2)
            MailActivity.setupViewModel(activity, bundle)
            return
        }

        // Current contact
        val btnAction = activity.contact
        // Only for an existing contact
        if (btnAction != null && !btnAction.isNew()) {
            var dialog: Dialog? = null
            if (btnAction != null) {
                // Actions for the contact.
                val actList = btnAction.getItemActions(activity.listType, activity)
                // An empty action list leaves dialog null, so no dialog opens.
                if (actList.isNotEmpty()) {
                    // Dialog with actions.
                    val adapter = BaseModel.createActionsAdapter(activity, actList)
                    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    // ActionClickListener gets the same action list that backs the adapter's rows.
                    builder.setAdapter(adapter, ActionClickListener(activity, actList))
                    val panelBuilder = activity.contact
                    if (panelBuilder != null) {
                        val name = panelBuilder.name
                        // The contact name is parsed as HTML and used as the title only when it is
                        // non-empty, otherwise the dialog has no title.
                        if (!TextUtils.isEmpty(name)) {
                            builder.setTitle(androidx.core.text.HtmlCompat.fromHtml(panelBuilder.name!!, 0))
                        }
                    }

                    dialog = builder.create()
                }
            }

            // Check if not null -> Show dialog
            if (dialog != null) {
                dialog.show()
            }
        }
    }
}
