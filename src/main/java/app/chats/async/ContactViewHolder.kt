/*
 * Holds one contact row of ContactsFragment's list and handles taps on it. A short tap posts a
 * UiActionRunnable with code 15 for this holder to the main thread. A long tap asks the bound
 * model for its item actions for the fragment's list type and, if there are any, shows them in an
 * alert dialog whose picks go to an ActionsDialogClickListener. The holder's own DialogInterface
 * handler rebuilds that same action list and runs the entry at the picked position.
 */
package app.chats.async

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import app.chat.callbacks.UiActionRunnable
import app.contacts.ContactItemView
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat

class ContactViewHolder(
    val fragment: ContactsFragment,
    val contactView: ContactItemView
) : BaseViewHolder(contactView), View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener {

    /**
     * Must be bound before a long tap or a dialog click reaches this holder; both read it with !!
     * and throw while it is still null.
     */
    var model: ContactModel? = null

    init {
        contactView.isClickable = true
        contactView.isFocusable = false
        contactView.isFocusableInTouchMode = false
        contactView.setBackgroundResource(R.drawable.dialog_background)
        contactView.setOnClickListener(this)
        contactView.setOnLongClickListener(this)
    }

    override fun onClick(v: View) {
        SpacesChatsApp.getResHelper().postToMainThread(UiActionRunnable(fragment, 15, this))
    }

    override fun onLongClick(v: View): Boolean {
        val model = this.model!!
        val contacts = model.getItemActions(this.fragment.listType, v.context)
        if (contacts.isNotEmpty()) {
            val actionDialogFactory = BaseModel.Companion
            val actionsAdapter = actionDialogFactory.createActionsAdapter(v.context, contacts)
            val builder = AlertDialog.Builder(v.context, R.style.AppTheme_Chat_AlertDialog)
            builder.setAdapter(actionsAdapter, ActionsDialogClickListener(0, contacts))
            val modelName = model.getName()
            if (!TextUtils.isEmpty(modelName)) {
                // The name is parsed as HTML, so any markup in it is shown as formatting in the
                // title.
                builder.setTitle(HtmlCompat.fromHtml(modelName!!, 0))
            }
            builder.show()
            // Returning true consumes the long tap; with no actions it returns false and no dialog
            // is shown.
            return true
        } else {
            return false
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        val model = this.model!!
        // The list is rebuilt here rather than kept from the long tap, and the range check skips
        // positions outside it, such as negative ones.
        val contacts = model.getItemActions(this.fragment.listType, this.fragment.requireContext())
        if (which >= 0 && which < contacts.size) {
            val action = contacts[which].action
            action?.run()
        }
    }
}
