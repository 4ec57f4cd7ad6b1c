/*
 * Holds one row of the contact search list, built by the adapter and given its model on each bind.
 * The row view is clickable but not focusable, and a tap posts a DispatchTask2 with code 7 and
 * this holder through SpacesChatsApp.localizedPost. As a dialog button listener, the holder calls
 * sendSelectedContact. That call navigates the fragment's NavController to
 * new_message_fragment_dst, passing the model under "data" and any share payload found in the
 * fragment's arguments.
 */
package app.chats.async

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.chat.attach.BaseChatView
import app.chat.callbacks.DispatchTask2
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.search_contacts.SearchContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import androidx.navigation.fragment.NavHostFragment

class SearchContactViewHolder(
    private val fragment: NewMessageFragment,
    val itemView: BaseChatView
) : BaseViewHolder(itemView), View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Set by the adapter's bindItem and null until the first bind; a null model is still put under
     * "data" as is.
     */
    var model: SearchContactModel? = null

    init {
        // Focus is turned off so that a tap in touch mode fires the click at once instead of first
        // taking focus.
        itemView.isClickable = true
        itemView.isFocusable = false
        itemView.isFocusableInTouchMode = false
        itemView.setOnClickListener(this)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        sendSelectedContact(model)
    }

    fun sendSelectedContact(model: SearchContactModel?) {
        val fragment = fragment
        val glideFragment = NavHostFragment.findNavController(fragment)
        val args = Bundle()
        args.putParcelable("data", model)
        // Forward the pending share payload only when the fragment has arguments
        if (fragment.arguments != null) {
            val send = fragment.requireArguments().getString("send")
            if (!TextUtils.isEmpty(send)) {
                args.putString("send", send)
            }
            // "send" is copied only when non-empty, but the payload switch runs whenever it is
            // non-null. An unknown kind forwards "send" with no payload; for example, "images"
            // copies the ArrayList under the same key.
            if (send != null) {
                when (send) {
                    "text" -> args.putString("text", fragment.requireArguments().getString("text"))
                    "image" -> args.putParcelable(
                        "image",
                        fragment.requireArguments().getParcelable("image")
                    )
                    "images" -> args.putParcelableArrayList(
                        "images",
                        fragment.requireArguments().getParcelableArrayList("images")
                    )
                }
            }
        }

        // With null NavOptions the navigation uses the destination's defaults.
        glideFragment.navigate(R.id.new_message_fragment_dst, args, null)
    }

    override fun onClick(v: View) {
        val dispatcher = DispatchTask2(7, this)
        SpacesChatsApp.localizedPost(dispatcher)
    }
}
