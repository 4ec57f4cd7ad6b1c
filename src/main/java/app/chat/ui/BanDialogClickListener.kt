/*
 * Click handler for the ban dialog's buttons: mode 0 sends a blacklist request built from the
 * dialog's fields, and any other mode just dismisses the dialog. BanDialogFragment gives mode 0 to
 * the send button and mode 1 to cancel.
 */
package app.chat.ui

import android.view.View
import app.upload.RequestParams
import app.attach.ApiResponseCallback
import app.attach.AppUtils
import com.alladex.app.cyrinex.SpacesChatsApp

class BanDialogClickListener(
    val owner: BanDialogFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Returns quietly if a field is already null, which is the case once onDestroyView
                // has cleared them.
                val spinner = owner.reasonSpinner ?: return
                val checkbox = owner.complainCheckBox ?: return
                val input = owner.commentField ?: return
                val ctx = SpacesChatsApp.resolveContext(owner.context)
                val type = owner.banType
                val id = owner.targetId
                val commentText = input.text.toString()
                // The dialog's user and its name must be set; the !! throws otherwise.
                val name = owner.user!!.name!!
                val selected = spinner.selectedItem as BanEntry
                val complain = checkbox.isChecked
                AppUtils.showToast(2132017912, ctx)
                val params = RequestParams()
                params.put("user_comment", commentText)
                params.put("Ban_time", selected.banTime)
                params.put("user", name)
                params.put("Ot", type)
                params.put("Oid", id)
                params.put("CK", SpacesChatsApp.instance!!.sessionKey())
                params.put("Complain", complain)
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/blacklist"), "add", params)
                // The dismiss lambda is handed to the callback, so the dialog is not closed here
                // but left to that callback.
                request.callback = ApiResponseCallback(name, ctx, { owner.dismiss() }, 2)
                request.execute()
            }
            else -> owner.dismiss()
        }
    }
}
