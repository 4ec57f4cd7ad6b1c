/*
 * Shows the message passed under the "message" argument, lets the user pick one recipient and
 * write text, and sends that text to the recipient together with the message's outer id.
 * onCreateDialog builds the whole view into rootView, and onCreateView returns that same view.
 * recipientName is the shared state: ContactSelectObserver sets it when a contact is picked and
 * clearRecipient empties it. MessageInputArea reads it through a weak reference when the user
 * sends.
 */
package app.mail.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.chat.async.MessageListLoader
import app.chat.ui.ChatComposerBase
import dialogs.AlertDialogBuilder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import java.lang.ref.WeakReference

class NewMessageDialog :DialogFragment(){

    var contentContainer: LinearLayout? =null
    var sendButton: ButtonView? =null
    var message: MessageModel? =null
    var rootView:View? =null
    var inputArea: MessageInputArea? =null
    var newMessageFragment: NewMessageFragment? =null
    var recipientName:String =""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments, or without a parcelled message, the dialog dismisses itself and
        // returns a plain default dialog, leaving rootView null.
        if (arguments ==null){
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        message=(requireArguments().getParcelable<MessageModel>("message"))
        if (message==null){
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        else{
            message!!.haveFullLink =true
        }
        val inflater = LayoutInflater.from(activity)

        rootView=inflater.inflate(R.layout.fragment_new_message_details, null, false)
        // The message builds its own view, which is added to the layout's linear_layout.
        rootView!!.findViewById<LinearLayout>(R.id.linear_layout)!!.addView(message!!.display(rootView!!.context))
        contentContainer=rootView!!.findViewById(R.id.talk_linear_layout)
        sendButton=rootView!!.findViewById(R.id.add_talk_member_button)
        sendButton!!.setColorResource(R.color.white,false)
        sendButton!!.setRightIcon(2131231066)
        sendButton!!.setOnClickListener(ButtonClickListener(this,0))
        inputArea  =  MessageInputArea(this)
        inputArea!!.skipFocus =true

        val childFragment=childFragmentManager
        val transaction= childFragment.beginTransaction()
        transaction.replace(2131362891, inputArea!!, "send_message_textarea")
        transaction.commit()

        var dialog=AlertDialogBuilder(requireContext(),R.style.TextDialogTheme).setView(rootView).create()
        dialog.setOnKeyListener(BackKeyListener(this))

        return dialog
    }
    /**
     * The null default keeps a no-argument constructor for fragment recreation; such an instance
     * holds no dialog and ignores sends.
     */
    class MessageInputArea(fragment: NewMessageDialog?= null): ChatComposerBase() {

        /**
         * Once the dialog has been collected, get() returns null and sendMessage does nothing.
         */
        private val fragmentRef:WeakReference<NewMessageDialog?> = WeakReference(fragment)

        override fun isNotMailScreen(): Boolean {
            return false
        }

        override fun sendMessage(
            message: String,
            files: MutableList<com.alladex.app.cyrinex.models.files.attach.AttachModel>?,
            replyMessage: BaseMessageModel?,
            replyId: Int,
            duration: Int?,
            event_message: String?,
            linkPreview: Boolean
        ) {
            val dialog =fragmentRef.get()
            if (dialog!=null){
                // If no recipient has been picked yet, a toast asks for one and nothing is sent.
                if (TextUtils.isEmpty(dialog.recipientName)){
                    SpacesChatsApp.getInstance()!!.showToastResource(R.string.select_recipient)
                }
                else{
                    // A talk contact is sent with type 80 and any other contact with 19; both
                    // callbacks receive this composer.
                    MessageListLoader.update_new_message_dialogue_list(dialog.recipientName,
                        message,files,if (dialog.message!!.contact!!.isTalk) { 80 } else { 19 },
                        dialog.message!!.outerId, MessageSentHandler(this,dialog), ResponseHandler(this))
                }
            }
        }
        override fun getChatType(): Int {
            return 19
        }

        override fun getMaxTextLength(): Int {
            return 20000;
        }

        override fun getAttachLimit(): Int {
            return 0;
        }
    }
    fun clearRecipient(){
        // The first child is always kept and only the last later child is removed; for example,
        // with two children the one at index 1 goes.
        if (contentContainer!!.childCount>1){
            contentContainer!!.removeView(contentContainer!!.getChildAt((contentContainer!!.childCount-1)))
        }
        // An empty name makes sendMessage refuse to send until a contact is picked again.
        recipientName =""
    }
}
