/*
 * Asks for a link: the confirm button is enabled and the field's error border cleared only while
 * the text passes URLUtil.isValidUrl, checked again on every text change. onCreateDialog must run
 * first, because it inflates the view, assigns urlField and confirmButton, and registers this
 * object as the field's watcher. The button starts disabled, and its click goes to a
 * ViewClickListener built with 22 and this dialog.
 */
package app.chat.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import app.chat.handlers.ViewClickListener
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.ErrorBorderEditText
import com.alladex.app.cyrinex.views.base.ButtonView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class UrlInputDialog : DialogFragment(), TextWatcher {

    var dialogView: View? = null
    var urlField: ErrorBorderEditText? = null
    var confirmButton: ButtonView? = null

    override fun beforeTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun onTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) {
        // Validation reads the field's whole current text, not the changed range in s.
        if (URLUtil.isValidUrl(urlField?.getText()?.toString() ?: "")) {
            confirmButton?.isEnabled = true
            urlField?.setHasError(false)
        } else {
            confirmButton?.isEnabled = false
            urlField?.setHasError(true)
        }
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        dialogView = inflater.inflate(R.layout.url_dialog, null, false)
        urlField = dialogView!!.findViewById<ErrorBorderEditText>(R.id.upload_picture_link_text)

        urlField!!.addTextChangedListener(this)
        confirmButton = dialogView!!.findViewById<ButtonView>(R.id.attacher_link_button)
        confirmButton!!.setTextColorUno(R.color.bs_white)
        // Starts disabled, so the button can enable only after a text change passes validation.
        confirmButton!!.isEnabled = false
        confirmButton!!.resetLayout()
        confirmButton!!.setOnClickListener(ViewClickListener(22, this))

        return AlertDialog.Builder(requireActivity(), 2132083450)
            .setTitle(AppUtils.getString2(R.string.attacher_link))
            .setView(dialogView)
            .create()
    }
}
