/*
 * Handles clicks on menu items of a talk control screen. Actions 0 and 1 update the contact with
 * the 0 and 3 arguments swapped, then pop back to a fixed destination, or open
 * main_screen_fragment with the contact when that destination is not on the stack. Action 2 leaves
 * the talk, 3 opens a single-file picker in the talk's root directory, and any other value opens
 * the inner URL dialog.
 */
package app.mail.dialog

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.chat.async.ContactListLoader
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment

class TalkControlMenuListener:View.OnClickListener {
    var fragment: TalkControlFragment
    private var action:Int

    constructor(fragment: TalkControlFragment,action: Int){
        this.action=action
        this.fragment=fragment
    }
    override fun onClick(view: View) {
        when(action){
            0->{
                ContactListLoader.updateContacts(fragment.contact, 0, 3, true, 0)
                val actionId=2131362635
                val controller=fragment.findNavController()

                // With inclusive false the destination stays on top; popBackStack returns false
                // only when it is not on the back stack at all, and only then is the fresh
                // navigation done.
                if (!controller.popBackStack(actionId,false)){
                    controller.navigate(R.id.main_screen_fragment,(bundleOf("data" to fragment.contact)),null)
                }
            }
            1->{
                ContactListLoader.updateContacts(fragment.contact, 3, 0, true, 0)
                val actionId=2131362635
                val controller=fragment.findNavController()

                if (!controller.popBackStack(actionId,false)){
                    controller.navigate(R.id.main_screen_fragment,(bundleOf("data" to fragment.contact)),null)
                }
            }
            2->{//leave talk
                ContactListLoader.leaveTalk(SpacesChatsApp.resolveContext(fragment.context), fragment.contact!!, true, ContactUpdateTask(fragment, 1))
            }
            3->{//send file
                val ap= fragment.attachPicker
                ap.limit=1
                // talkInfo must be loaded before this item is clicked, or the non-null assertion
                // throws.
                ap.showPickDialog(R.id.drawer_end,fragment.talkInfo!!.rootDir,7)
            }
            else->{
                fragment.findNavController().navigate(R.id.send_inner_url_dialogue, bundleOf("contact" to fragment.contact), null)
            }
        }
    }
}
