/*
 * Hands a contact picked on another screen to the screen that started the pick. The constructor's
 * kind picks the branch and the type recipientList is cast to: 0 a NewMessageDialog, 1 a
 * TalkControlFragment, 2 a ShareDialogFragment, any other value the MailActivity. The two dialog
 * branches replace the previous recipient chip with one for the new contact. The talk branch asks
 * the server to add the contact's receivers, and the last branch opens a chat for the contact.
 * Every branch then clears selectedContact on the shared MailViewModel, so each pick is handled
 * once.
 */
package app.mail.dialog

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.chat.ui.ShareDialogFragment
import app.chat.ui.ToggleMessageListener
import com.alladex.app.cyrinex.views.contacts.ContactChipView
import app.chats.async.MailViewModel
import app.upload.RequestParams
import app.attach.AppUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment

class ContactSelectObserver : Observer<ContactModel?> {

    private var kind:Int=0
    var recipientList:Any?=null
    var viewModelDelegate: Lazy<MailViewModel>?=null

    /**
     * recipientList must be of the type that kind expects, otherwise the cast in onChanged throws
     * a ClassCastException.
     */
    constructor(recipientList:Any,viewModelDelegate:Lazy<MailViewModel>,kind:Int){
        this.recipientList=recipientList
        this.viewModelDelegate=viewModelDelegate
        this.kind=kind
    }

    override fun onChanged(value: ContactModel?) {
        // Each branch resets the shared value to null once taken; that reset comes back here
        // with nothing to hand on.
        val model = value ?: return
        when(kind){
            0->{//add Message recipient
                val f =recipientList as NewMessageDialog
                // The previous chip and name are dropped first, so a second pick replaces the
                // recipient instead of adding another one.
                f.clearRecipient()
                //set recipient name in dialog fragment
                f.recipientName =model.name!!

                //create chip
                val chip=ContactChipView(SpacesChatsApp.resolveContext(f.context),f.recipientName)
                chip.setButtonPadding(AppUtils.dpToPxInt(10))
                chip.cancelButton.setOnClickListener(ButtonClickListener(f,1))
                f.contentContainer!!.addView(chip)

                //change button icon
                f.sendButton!!.setRightIcon(2131231066)
                f.childFragmentManager.popBackStack()
                f.newMessageFragment=null
                val inputView=f.inputArea?.view
                // The input area's view can be null before its fragment has built one; it is made
                // visible again only when it exists.
                if (inputView!=null) {
                    inputView.visibility = View.VISIBLE
                }
                viewModelDelegate!!.value.selectedContact.value=null

            }
            1->{//add mail talk receiver
                val f = recipientList as  TalkControlFragment

                // An empty receivers list sends no request but still posts the view update below;
                // a null list throws here.
                if (model.receivers!!.isNotEmpty()){
                    //add receivers to talk
                    val p= RequestParams()
                    p.add("Contact",f.contact!!.outerId)
                    p.add("Info",1)
                    // One reCeivers entry is added per receiver, so two receivers give two entries
                    // under the same key.
                    model.receivers!!.forEach { p.add("reCeivers",it) }

                    val request=ApiRequest.create(ApiRequest.buildUrl("api/mail"), "addTalkMembers", p)
                    request.callback=TalkResponseHandler(f,1)
                    request.execute()
                }
                // This is posted to the main thread whether or not a request was sent.
                SpacesChatsApp.postToMainThread(TalkViewUpdater(f,3))
                viewModelDelegate!!.value.selectedContact.value=null
            }
            2->{//add share recipient
                val f=recipientList as ShareDialogFragment
                f.removeLastRecipient()
                //set recipient name in dialog fragment
                f.pendingText=model.name!!

                //create chip
                val chip=ContactChipView(SpacesChatsApp.resolveContext(f.context),f.pendingText)
                chip.setButtonPadding(AppUtils.dpToPxInt(10))
                chip.cancelButton.setOnClickListener(ToggleMessageListener(f,1))
                f.recipientsContainer!!.addView(chip)

                //change button icon
                f.rightIconButton!!.setRightIcon(2131231066)
                f.childFragmentManager.popBackStack()
                f.messageFragment=null
                viewModelDelegate!!.value.selectedContact.value=null
            }
            else->{//open chat
                val f =recipientList as MailActivity

                f.navController?.popBackStack()
                // The picked ContactModel goes to the chat destination under the "data" key, after
                // the current destination is popped.
                f.navController?.navigate(2131362636, bundleOf("data" to model), null)

                viewModelDelegate!!.value.selectedContact.value=null
            }
        }

    }
}
