/*
 * Builds the mail settings dialog from a MailSettingsModel passed in the arguments under "model".
 * onCreateDialog inflates the layout, then fills each control from the model: the dating label, a
 * drop-down for deleting access, checkboxes for antispam, email shield and system emails, and save
 * and cancel buttons. The drop-down and the checkboxes are kept in fields once filled. The
 * companion's label builder and checkbox styling are shared with AntispamCheckListener, which
 * rebuilds the antispam label on each toggle.
 */
package app.chats.async

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.attach.AppUtils
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MailSettingsModel
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.DropDownView
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class MailSettingsDialogFragment : DialogFragment() {

    /**
     * Set in onCreateDialog from the arguments; stays null when the fragment has no arguments.
     */
    var settingsModel: MailSettingsModel? = null
    var dropDownView: DropDownView? = null
    /**
     * Antispam, email shield and system emails checkboxes, in that order, each stored once it has
     * been styled and filled.
     */
    var appCompatCheckBox: AppCompatCheckBox? = null
    var appCompatCheckBox2: AppCompatCheckBox? = null
    var appCompatCheckBox3: AppCompatCheckBox? = null

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // The base class's dialog is discarded; the AlertDialog built below is what gets returned.
        super.onCreateDialog(bundle)

        if (arguments != null) {
            // The model is read only when there are arguments. If it was never set, the `!!` calls below
            // throw.
            settingsModel = requireArguments().getParcelable("model") as MailSettingsModel?
        }
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        val activityContext: Context = requireActivity()

        val builder = AlertDialog.Builder(activityContext, R.style.AppTheme_Chat_AlertDialog)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_settings_mail, null, false)


        val datingTextView = dialogView.findViewById<TextView>(R.id.tvDating)
        // The label is only ever made visible here; when dating is false it keeps whatever
        // visibility the layout gives it.
        if (this.settingsModel!!.dating) {
            datingTextView.visibility = View.VISIBLE
        }

        val dropDownView = dialogView.findViewById<DropDownView>(R.id.ddDeleteText)

        val resHelper = SpacesChatsApp.getResHelper()
        val title = resHelper.getString2(R.string.mail_deleting_access)
        // Both names point at the same list; the !! calls throw if the model has no access values.
        val accessValues = settingsModel!!.accessValues!!
        val values = settingsModel!!.accessValues!!
        val iterator = values.iterator()

        // Position of the entry matching the current access value, -1 if none matches
        var selectedIndex = 0
        // Example: with three entries where only the third value equals access, the loop breaks
        // with selectedIndex 2; with no match, hasNext fails after three steps and the index is
        // reset to -1.
        while (true) {
            if (!iterator.hasNext()) {
                selectedIndex = -1
                break
            }
            if (iterator.next().value == settingsModel!!.access) {
                break
            }
            selectedIndex++
        }


        // The index goes in as found, including -1 when no entry matched.
        dropDownView.populate(selectedIndex, title, accessValues)

        dropDownView.titleView.setTextColor(resHelper.getColor(R.color.main_color))
        this.dropDownView = dropDownView


        val checkBox = dialogView.findViewById<AppCompatCheckBox>(R.id.cbAntispam)

        styleCheckBox(checkBox)

        checkBox.isChecked = settingsModel!!.antispam

        // The same color rule that AntispamCheckListener applies on later toggles.
        checkBox.text = buildAntispamText(
            if (!checkBox.isChecked) R.color.text else R.color.main_color
        )
        // Attached only after isChecked is set, so setting the initial state does not fire the
        // listener.
        checkBox.setOnCheckedChangeListener(
            AntispamCheckListener(
                checkBox,
                this
            )
        )
        this.appCompatCheckBox = checkBox

        val checkBox2 = dialogView.findViewById<AppCompatCheckBox>(R.id.cbEmailShield)
        styleCheckBox(checkBox2)
        val emailShieldChecked = settingsModel!!.emailShield
        checkBox2.isChecked = emailShieldChecked

        this.appCompatCheckBox2 = checkBox2

        val checkBox3 = dialogView.findViewById<AppCompatCheckBox>(R.id.cbSystemEmails)

        styleCheckBox(checkBox3)
        val systemEmailsChecked = settingsModel!!.systemEmails
        checkBox3.isChecked = systemEmailsChecked

        this.appCompatCheckBox3 = checkBox3

        val buttonView = dialogView.findViewById<ButtonView>(R.id.btnSave)
        buttonView.applyIconTint(R.color.green, false)
        // Save goes through ClickDispatcher with code 4; cancel, below, goes through
        // ViewClickListener with code 6.
        buttonView.setOnClickListener(
            ClickDispatcher(
                this,
                buttonView, 4
            ))

        val buttonCancel = dialogView.findViewById<ButtonView>(R.id.btnCancel)

        buttonCancel.applyIconTint(R.color.red, false)
        buttonCancel.setOnClickListener(ViewClickListener(6, this))


        // The view is put on the builder only after every control in it has been filled.
        return builder.setView(dialogView).create()
    }


    companion object {

        // Title and description on two lines, the description tinted with the given color
        fun buildAntispamText(colorRes: Int): SpannableString {
            val resHelper = SpacesChatsApp.getResHelper()
            val title = resHelper.getString2(R.string.mail_antispam)
            val description = resHelper.getString2(R.string.mail_antispam_description)

            val spannableString = SpannableString("$title\n$description")

            val span = ForegroundColorSpan(resHelper.getColor(colorRes))
            // The span skips the title and the newline: a 7-character title and a 20-character
            // description give start 8 and end 28, the full length, so only the description is
            // tinted.
            val start = title.length + 1
            val end = description.length + title.length + 1

            spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }

        fun styleCheckBox(appCompatCheckBox: AppCompatCheckBox) {
            val appUtility = AppUtils

            appCompatCheckBox.setPadding(
                appUtility.dpToPxInt(6),
                appUtility.dpToPxInt(8),
                0,
                appUtility.dpToPxInt(8)
            )
            // 16 is Gravity.CENTER_VERTICAL.
            appCompatCheckBox.gravity = 16

            val resHelper = SpacesChatsApp.getResHelper()

            // The padding_max dimension is reused as the text size.
            val textSize = resHelper.getDimension2(R.dimen.padding_max).toFloat()
            // size given in pixels
            appCompatCheckBox.setTextSize(0, textSize)

            appCompatCheckBox.setTextColor(
                ContextCompat.getColor(SpacesChatsApp.getInstance()!!, R.color.dark_gray)
            )
            appCompatCheckBox.setButtonDrawable(R.drawable.bg_cb_toggle)

        }
    }
}
