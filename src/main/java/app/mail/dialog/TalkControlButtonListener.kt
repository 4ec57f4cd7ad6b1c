/*
 * Handles clicks on the buttons of a talk control screen, and action chooses what a click does.
 * Action 0 opens drawer_main with type 7 and the contact id, 1 and 5 open the inner URL dialog
 * with the contact, and 2 opens the contact chooser and waits for a pick. Action 3 sends a
 * clearTalk request, 4 leaves the talk, and any other value asks the server to delete the talk
 * avatar. Navigation uses the controller found from the button. Most actions read fragment.contact
 * when clicked, so it must be set by then.
 */
package app.mail.dialog

import android.view.View
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import app.responses.ResponseHandler as ResponseCallback
import app.chat.async.ContactListLoader
import app.chat.async.WidgetResponseCallback as TalkRequestCallback
import app.chats.async.DispatchLambda
import app.chats.async.MailViewModel
import app.navigation.ChatNavigator
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import com.alladex.app.cyrinex.views.base.ButtonView

class TalkControlButtonListener : View.OnClickListener {
    var button:ButtonView
    var fragment: TalkControlFragment
    private var action:Int

    constructor(fragment: TalkControlFragment,button: ButtonView,action: Int){
        this.action=action
        this.fragment=fragment
        this.button=button
    }
    /**
     * This constructor sets the same fields as the other one, with the arguments in a different
     * order.
     */
    constructor(button: ButtonView,fragment: TalkControlFragment,action: Int){
        this.action=action
        this.button=button
        this.fragment=fragment
    }
    override fun onClick(view: View) {
        when(action){
            0->{
                // Without an activity the click does nothing.
                if (fragment.activity!=null){
                    val controller=button.findNavController()
                    val args=
                        arrayOf<Pair<String, Any?>>("type" to 7,"contact_id" to fragment.contact!!.outerId,"style" to R.style.TextDialogHolo)
                    controller.navigate(R.id.drawer_main, bundleOf(*args),null)
                }
            }
            1->{
                val controller=button.findNavController()
                val args= arrayOf<Pair<String, Any?>>("contact" to fragment.contact)
                controller.navigate(R.id.send_inner_url_dialogue, bundleOf(*args),null)
            }
            2->{//add talk receivers
                val controller=button.findNavController()
                controller.navigate(R.id.drawer_start,android.os.Bundle().apply { putBoolean("talk_choose",true) ;putBoolean("select",true)},null)
                // viewModels on the activity gives the activity-scoped MailViewModel; a contact
                // later set in its selectedContact reaches ContactSelectObserver with kind 1,
                // which adds that contact's receivers to this talk. Without an activity no
                // observer is registered.
                fragment.activity?.let {
                    val viewModelDelegate: Lazy<MailViewModel> = it.viewModels<MailViewModel>()
                    ChatNavigator.observe(viewModelDelegate.value.selectedContact,it, ContactSelectObserver(fragment,viewModelDelegate,1))
                }

            }
            3->{//clear talk
                val outerId=fragment.contact!!.outerId
                val callback=PeopleAdapter(0,button)
                val params=RequestParams()
                // The request carries the app's CK value and the talk's outer id, and its response
                // goes through TalkRequestCallback with that same id.
                params.add("CK",SpacesChatsApp.getInstance()!!.getCk())
                params.add("Contact",outerId)
                val request=ApiRequest.create(ApiRequest.buildUrl("api/mail"),"clearTalk",params)
                request.callback=TalkRequestCallback(outerId,callback,2)
                request.execute()
            }
            4->{//Leave talk
                // The false flag differs from the menu listener's leave action, which passes true.
                ContactListLoader.leaveTalk(button.context, fragment.contact!!, false, ContactUpdateTask(fragment, 0))
            }
            5->{
                val controller=button.findNavController()
                val args= arrayOf<Pair<String, Any?>>("contact" to fragment.contact)
                controller.navigate(R.id.send_inner_url_dialogue, bundleOf(*args),null)
            }
            else->{//delete avatar
                val contact=fragment.contact!!
                val callback=DispatchLambda(button,3,fragment)
                val params=RequestParams()
                params.add("CK",SpacesChatsApp.getInstance()!!.getCk())
                // Avatar deletion identifies the talk by talkId, not by the outer id that the
                // other requests use.
                params.add("Talk",contact.talkId)
                val request=ApiRequest.create(ApiRequest.buildUrl("api/mail"),"talkAvatarDelete",params)
                request.callback=ResponseCallback(21,callback)
                request.execute()
            }

        }

    }
}
