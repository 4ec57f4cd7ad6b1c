/*
 * Dialog fragment for reporting content: it reads a list of reasons, a type, a target id and
 * optional request params from its arguments, and shows one radio button per reason above a free
 * text field. The negative button goes to ClickDispatcher with code 19 and the cancel button to
 * ViewClickListener with code 20, both with this dialog. onCancel and onChosen are set by callers,
 * and the view references are dropped again in onDestroyView.
 */
package app.chat.ui

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import app.attach.AppUtils
import app.chat.async.ParcelModel
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.ViewClickListener
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView
import colors.colorStateList as getColorStateList
import dialogs.AlertDialogBuilder
import androidx.appcompat.widget.AppCompatRadioButton as ReasonRadioButton
import fragments.BaseDialogFragment
import androidx.core.widget.CompoundButtonCompat as ButtonTintHelper
import java.util.ArrayList

class ReplyReasonDialog : BaseDialogFragment() {

    var targetId: Int = 0

    var type: Int = 0
    var onCancel: (() -> Unit)? = null
    var listParams: RequestParams? = null
    // Where the chosen reason goes when the caller sends the complaint itself (ActionDispatcher).
    var onChosen: ((ArrayList<String>) -> Any?)? = null

    var reasonGroup: RadioGroup? = null
    var inputText: EditText? = null
    var titleView: TextView? = null

    var reasons: ArrayList<ParcelModel>? = null

    /**
     * Any code that reads inputText, reasonGroup or titleView after the view is destroyed gets
     * null instead of a view from a layout that is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        inputText = null
        reasonGroup = null
        titleView = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        if (createdDialog == null) updateDialog(false, false)

        // A missing "reasons" argument leaves this null, and the !! below then throws.
        reasons = requireArguments().getParcelableArrayList("reasons")
        // A missing "type" or "id" argument leaves -1 in type or targetId.
        type = requireArguments().getInt("type", -1)
        targetId = requireArguments().getInt("id", -1)

        // listParams stays null unless the caller put "list_params" into the arguments.
        if (requireArguments().containsKey("list_params")) {
            listParams = requireArguments().getParcelable("list_params")
        }

        val builder = AlertDialogBuilder(requireContext(), R.style.GlobalBrandDialog_Plain)

        val inflater = LayoutInflater.from(requireActivity())
        val container = inflater.inflate(R.layout.reason_dialog, null, false)

        reasonGroup = container.findViewById<RadioGroup>(R.id.options)

        // Each reason's number becomes its radio button's view id, so the group's checked id is
        // the chosen reason's number.
        reasons!!.forEach {
            reasonGroup!!.addView(
                ReasonRadioButton(
                    inflater.context, null, 0
                )
                    .apply {
                        text = it.label
                        id = it.number

                        // 3dp of padding above and below, converted to pixels; the text size is
                        // given in pixels because getDimension already returns pixels.
                        setPadding(0, AppUtils.dpToPxInt(3), 0, AppUtils.dpToPxInt(3))
                        gravity = Gravity.CENTER_VERTICAL

                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            SpacesChatsApp.getDimension(R.dimen.text_sub_title_secondary)
                        )
                        setTextColor(
                            getColorStateList(
                                R.color.text_dark_gray,
                                SpacesChatsApp.instance!!
                            )
                        )

                        // The radio circle gets the same colour state list as the text, set
                        // through CompoundButtonCompat so it also works on older platform
                        // versions.
                        ButtonTintHelper.setButtonTintList(
                            this,
                            getColorStateList(
                                R.color.text_dark_gray,
                                SpacesChatsApp.instance!!
                            ),
                        )

                    }
            )
        }

        inputText = container.findViewById<EditText>(R.id.input_text)
        titleView = container.findViewById<TextView>(R.id.title_view)

        val negativeButton = container.findViewById<ButtonView>(R.id.dialog_negative)!!
        negativeButton.applyIconTint(R.color.gray_icon, false)
        negativeButton.setOnClickListener(
            ClickDispatcher(this, negativeButton, 19)
        )

        val cancelButton = container.findViewById<ButtonView>(R.id.dialog_cancel)!!
        cancelButton.applyIconTint(R.color.gray_icon_app_bar, false)
        cancelButton.setOnClickListener(ViewClickListener(20, this))

        val dialogBuilder = builder.setView(container)
        dialogBuilder.setTitle(
            R.string.reportContent
        )

        return dialogBuilder.create()
    }
}
