/*
 * Builds the ban dialog: arguments supply the target id, ban type, user and body text, a custom
 * layout is inflated and labelled, and the spinner, comment field and checkbox are kept in fields
 * so BanDialogClickListener can read them when send is tapped. Views are released in
 * onDestroyView, after which the listener's null checks turn a late click into a no-op.
 */
package app.chat.ui

import activities.FragmentHost
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.chat.format.OptionsAdapter
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.views.author.AuthorUserView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView

class BanDialogFragment : DialogFragment() {

    /**
     * Read from arguments in onCreateDialog; stays 0 when there are no arguments, and becomes -1
     * when they lack the key.
     */
    var targetId = 0
    /**
     * Picks the title in onCreateDialog: 19, 20 and 80 map to reason strings, and any other value
     * gives an empty title.
     */
    var banType = 0
    var user: AuthorUserModel? = null
    var bodyText: CharSequence? = null

    var reasonSpinner: Spinner? = null
    internal var reasonAdapter: OptionsAdapter? = null
    var commentField: EditText? = null
    var complainCheckBox: AppCompatCheckBox? = null

    override fun onDestroyView() {
        super.onDestroyView()
        reasonSpinner = null
        complainCheckBox = null
        commentField = null
        // The shared companion flag is reset on view teardown, not on dismiss.
        dialogOpen = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is created but discarded; the returned dialog comes from the AlertDialog
        // builder below.
        super.onCreateDialog(savedInstanceState)

        if (arguments != null) {
            val args = requireArguments()
            targetId = args.getInt("id", -1)
            banType = args.getInt("type", -1)
            user = args.getParcelable<AuthorUserModel>("user")
            bodyText = args.getCharSequence("text")
        }

        // The hosting activity must be a FragmentHost, or this cast throws.
        reasonAdapter = OptionsAdapter(this@BanDialogFragment, requireActivity() as FragmentHost)
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)

        // Inflated with a null parent because the AlertDialog attaches it through setView.
        val view = layoutInflater.inflate(R.layout.popup_payment_ban_user, null, false)

        val userLabel = view.findViewById<TextView>(R.id.popup_payment_user_label)
        userLabel.text = "${getString(R.string.payment_method_title)}:"

        val authorLabel = view.findViewById<TextView>(R.id.popup_payment_author_label)
        authorLabel.text = "${getString(R.string.account_label)}:"

        val messageLabel = view.findViewById<TextView>(R.id.popup_complaint_message_label)
        messageLabel.text = "${getString(R.string.headline_description)}:"

        val reasonLabel = view.findViewById<TextView>(R.id.popup_ban_reason_label)
        reasonLabel.text = "${getString(R.string.vendor_details_label)}:"

        val banTypeLabel = view.findViewById<TextView>(R.id.popup_ban_user_title)
        val banTypeTitle = when (banType) {
            19 -> SpacesChatsApp.string(R.string.reason_using_different_messengers)
            20 -> SpacesChatsApp.string(R.string.reason_refuse_pay)
            80 -> SpacesChatsApp.string(R.string.ratings_header_user)
            else -> ""
        }
        banTypeLabel.text = banTypeTitle

        val complaintMessage = view.findViewById<UpdateDrawableTextView>(R.id.popup_complaint_message)
        // If no text was passed, bodyText.toString() yields the string "null" rather than failing.
        complaintMessage.text = AppUtils.buildText(bodyText.toString(), complaintMessage)

        reasonSpinner = view.findViewById(R.id.popup_ban_reason_dropdown)
        reasonSpinner?.adapter = reasonAdapter

        val userView = view.findViewById<AuthorUserView>(R.id.author)
        // The user must have come in the arguments; the !! throws if it is absent.
        userView.setModel(user!!)

        commentField = view.findViewById(R.id.popup_payment_course)
        complainCheckBox = view.findViewById(R.id.complain_check_box)
        // Rescales the checkbox's left drawable to 16 dp square; compoundDrawables[0] must be
        // non-null or setBounds fails.
        if (complainCheckBox != null) {
            val app = SpacesChatsApp.instance!!
            complainCheckBox!!.setTextColor(ContextCompat.getColor(app, R.color.textPrimary))
            val drawable = complainCheckBox!!.compoundDrawables[0]
            drawable.setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
            complainCheckBox!!.setCompoundDrawables(drawable, null, null, null)
        }

        val sendButton = view.findViewById<ButtonView>(R.id.send_ban_button)
        sendButton.applyIconTint(R.color.colorPrimary2, false)
        sendButton.setOnClickListener(BanDialogClickListener(this, 0))

        val cancelButton = view.findViewById<ButtonView>(R.id.cancel_ban_button)
        cancelButton.applyIconTint(R.color.colorTextPrimary2, false)
        cancelButton.setOnClickListener(BanDialogClickListener(this, 1))

        builder.setView(view)
        builder.setTitle(R.string.app_name)
        return builder.create()
    }

    companion object {
        @JvmField
        var dialogOpen: Boolean = false
    }
}
