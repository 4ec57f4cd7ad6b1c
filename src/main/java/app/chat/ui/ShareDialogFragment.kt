/*
 * Shows a share dialog for a model passed in the arguments. It dismisses itself when "type", "id"
 * or "model" is missing, or when the chatType check fails. Otherwise it inflates share_dialog,
 * puts the model's own display view at the top and sets up the chats section. That section holds a
 * recipients row, a toggle button and a message container. ToggleMessageListener uses the toggle
 * to embed or remove a NewMessageFragment. The confirm button's clicks go to ClickDispatcher, and
 * the fragment's public fields (messageFragment, pendingText, the input and recipient views) are
 * shared with these listeners.
 */
package app.chat.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.chat.handlers.ClickDispatcher
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.views.base.ButtonView

class ShareDialogFragment : DialogFragment() {
    private var model: BaseModel? = null
    private var type = 0
    private var itemIdValue = 0
    /**
     * Fixed at 2, so the chats section is shown and the send styling below is applied on every
     * successful build.
     */
    private val chatType: Int = 2

    /**
     * This and the other lateinit views are set only on the successful path of onCreateDialog;
     * reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var messageInput: EditText
    lateinit var rightIconButton: ButtonView
    private var rootView: View? = null
    lateinit var recipientsContainer: LinearLayout
    lateinit var contentLayout: LinearLayout

    /**
     * Non-null only while ToggleMessageListener has the embedded message list on screen.
     */
    var messageFragment: NewMessageFragment? = null
    /**
     * When not empty, it is handed to the embedded list as its only name; removeLastRecipient
     * resets it.
     */
    var pendingText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment builds the dialog before asking for the view, so this returns the layout
        // inflated in onCreateDialog, or null after an early dismiss.
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments there is nothing to share, so dismissal is queued and a plain dialog
        // is returned to satisfy the return type.
        if (arguments == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // The -1 defaults mark missing keys for the check below.
        type = requireArguments().getInt("type", -1)
        itemIdValue = requireArguments().getInt("id", -1)
        model = requireArguments().getParcelable("model")
        if (type == -1 || itemIdValue == -1 || model == null || !com.bumptech.glide.e_2.I(2).contains(chatType)) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        val inflater = LayoutInflater.from(activity)
        val kwargs = inflater.inflate(R.layout.share_dialog, null, false)
        val modelDisplay = kwargs.findViewById<LinearLayout>(R.id.details_model)
        modelDisplay.addView(model!!.display(kwargs.context))

        contentLayout = kwargs.findViewById<LinearLayout>(R.id.chats_layout)
        contentLayout.visibility = if (chatType == 2) View.VISIBLE else View.GONE
        recipientsContainer = contentLayout.findViewById<LinearLayout>(R.id.recipients_container)
        rightIconButton = contentLayout.findViewById<ButtonView>(R.id.right_icon_button)
        rightIconButton.applyIconTint(R.color.colorPrimary, false)
        rightIconButton.setRightIcon(R.drawable.ic_add_white_24dp)
        // INITIAL_STATE makes the listener switch the embedded message list on or off; other modes
        // remove a recipient instead.
        rightIconButton.setOnClickListener(ToggleMessageListener(this, ShareDialogFragment.INITIAL_STATE))
        val messageBox = contentLayout.findViewById<FrameLayout>(R.id.container)
        messageInput = contentLayout.findViewById<EditText>(R.id.input)

        val confirmButton = kwargs.findViewById<ButtonView>(R.id.confirm)
        confirmButton.applyIconTint(R.color.whiteBackground, false)

        confirmButton.setOnClickListener(ClickDispatcher(this, confirmButton, 22))
        if (chatType == 2) {
            confirmButton.setText(SpacesChatsApp.getString(R.string.title_send))
            confirmButton.setIcon(R.drawable.ic_send_white_24dp)
            val addDrawable = SpacesChatsApp.getDrawable(R.drawable.apply_button_add_background)
            confirmButton.setBackground(addDrawable)
            // Full width with zero margins, so the send button spans the dialog.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, 0)
            confirmButton.setLayoutParams(params)
        }

        rootView = kwargs
        return AlertDialog.Builder(requireActivity(), R.style.AuthDialogTheme).setView(rootView).create()
    }

    fun removeLastRecipient() {
        // The first child always stays: with three children the third is removed, and with one
        // child nothing is removed. pendingText is cleared in every case.
        if (recipientsContainer.childCount > 1) {
            val chatsLayout = recipientsContainer
            chatsLayout.removeView(chatsLayout.getChildAt(chatsLayout.childCount - 1))
        }
        pendingText = ""
    }

    companion object {
        const val INITIAL_STATE = 0

        init {
            hashMapOf(Pair(1, R.string.share_info), Pair(2, R.string.share_info_message))
            listOf(1, 2)
        }
    }
}
