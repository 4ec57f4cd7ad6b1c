/*
 * Holds one message row and, when the row is tapped, shows a list dialog of that message's
 * actions. The actions come from the message for the fragment's list type and are shown through an
 * adapter built from them. ActionClickListener's list constructor sets type 0, so choosing an
 * entry runs that entry's action by its index. message is set by the adapter's bind and must be
 * non-null before any tap.
 */
package app.mail.dialog

import android.view.View
import android.widget.LinearLayout
import dialogs.AlertDialogBuilder
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

class MessageViewHolder(
    val fragment: MailDialogFragment,
    val layout: LinearLayout,
) : BaseViewHolder(layout), View.OnClickListener {
    var message: MessageModel? = null

    override fun onClick(v: View) {
        val action = message!!
        val actions = action.getItemActions(fragment.listType, fragment.requireContext())
        val items = BaseModel.createActionsAdapter(fragment.requireView().context, actions)
        val action2 = AlertDialogBuilder(
            fragment.requireView().context,
            R.style.CardType
        )
        action2.setTitle(R.string.listDialogTitle)
        action2.setAdapter(
            items,
            ActionClickListener(
                actions,
                action,
                fragment
            )
        )
        action2.show()
    }

    init {
        layout.setFocusable(false)
        layout.setFocusableInTouchMode(false)
        layout.setBackgroundResource(R.drawable.texture_message_background)
        layout.setOnClickListener(this)
    }
}
