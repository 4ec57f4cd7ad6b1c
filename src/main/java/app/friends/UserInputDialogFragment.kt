/*
 * Builds an alert dialog around an inflated layout that holds a text input and a send button. It
 * reads the target user id from the fragment arguments. The input view is kept in inputField from
 * onCreateDialog until onDestroyView, and the send button's clicks go to a ViewClickListener that
 * is given this fragment.
 */
package app.friends

import dialogs.AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView
import fragments.BaseDialogFragment

class UserInputDialogFragment : BaseDialogFragment() {
    @Suppress("AddVarianceModifier")
    var inputField: EditText? = null
    var userId: String = ""

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference when the view is torn down, so inputField stays null until
        // onCreateDialog runs again.
        inputField = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        if (dialog == null) {
            initDialog(false, false)
        }

        val arguments = requireArguments()
        // A missing "user" argument leaves userId empty, while requireArguments throws if no
        // arguments were set at all.
        userId = arguments.getString("user", "")

        val dialogBuilder = AlertDialogBuilder(requireContext(), 2132083450)

        val layoutInflater = this.layoutInflater
        val inflatedView = layoutInflater.inflate(2131558437, null, false)
        inputField = inflatedView.findViewById(R.id.editInputField)

        val sendButton = inflatedView.findViewById<ButtonView>(R.id.buttonSendTransaction)!!
        sendButton.applyIconTint(2131099747, false)
        sendButton.setOnClickListener(ViewClickListener(8, this))

        val alertDialog = dialogBuilder.setView(inflatedView).create()
        return alertDialog
    }
}
