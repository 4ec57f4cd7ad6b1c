/*
 * Shows a confirmation dialog whose two buttons both report to this fragment's onClick. Close only
 * dismisses the dialog. The positive button builds a request named "adultConfirm" with parameters
 * filled by ParamsHelper, attaches a DispatchCallback wrapping a MainThreadRunnable that holds
 * this dialog, and sends it.
 */
package app.chat.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.chat.callbacks.CallbackDispatcher as DispatchCallback
import logging.Logger2 as ParamsHelper
import app.upload.RequestParams
import app.dispatch.DispatchRunnable as MainThreadRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class AdultConfirmDialog : DialogFragment(), DialogInterface.OnClickListener {

    @JvmField
    var confirmAction: Runnable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder =
            AlertDialog.Builder(this.requireActivity(), 2132083450)
        val dialogView = LayoutInflater.from(this.requireContext())
            .inflate(R.layout.fragment_adult_confirm, null, false)
        return builder
            .setView(dialogView)
            .setPositiveButton(R.string.adult_confirmation, this)
            .setNegativeButton(R.string.dialog_close, this)
            .create()
    }

    /**
     * Only the buttons set on the builder can arrive here; any other button value does nothing.
     */
    override fun onClick(dialog: DialogInterface, button: Int) {
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss()
        } else if (button == DialogInterface.BUTTON_POSITIVE) {
            // The dialog is not dismissed on this path; it is handed to the runnable, which is not
            // run here but given to the request's callback.
            val onConfirmed = MainThreadRunnable(this, 21, dialog)
            val params = RequestParams()
            // params is filled in place before the request is built from it.
            ParamsHelper.fill(SpacesChatsApp.instance, params, "CK")
            val request = com.bumptech.glide.e_2.L(
                com.bumptech.glide.e_2.t("api/services"),
                "adultConfirm",
                params
            )
            request.callback = DispatchCallback(20, onConfirmed)
            request.send()
        }
    }
}
