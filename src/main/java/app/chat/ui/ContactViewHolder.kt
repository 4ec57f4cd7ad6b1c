/*
 * Holds the views of one row in the sync contacts list, and the view type decides which child
 * views are looked up. Only contact rows, type 0, are clickable. A click passes the bound contact
 * to the fragment through a DispatchRunnable posted to the main thread.
 */
package app.chat.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import com.alladex.app.cyrinex.views.AvatarView

class ContactViewHolder : BaseViewHolder, View.OnClickListener {

    @JvmField
    val fragment: SyncContactsFragment

    @JvmField
    val viewType: Int

    @JvmField
    var contact: SyncContactModel? = null

    @JvmField
    var actionButton: Button? = null

    @JvmField
    var titleText: TextView? = null

    @JvmField
    var avatar: AvatarView? = null

    @JvmField
    var nameText: TextView? = null

    @JvmField
    var detailText: TextView? = null

    @JvmField
    var timeText: TextView? = null

    constructor(fragment: SyncContactsFragment, itemView: View, type: Int) : super(itemView) {
        this.fragment = fragment
        this.viewType = type
        // Types other than 0, 1 and 2 look up nothing and leave every view field null.
        when (type) {
            2 -> {
                actionButton = itemView.findViewById(R.id.button)
                titleText = itemView.findViewById<TextView>(R.id.title)
            }

            1 -> titleText = itemView.findViewById<TextView>(R.id.title)
            0 -> {
                avatar = itemView.findViewById<AvatarView>(R.id.avatar)
                nameText = itemView.findViewById<TextView>(R.id.name)
                detailText = itemView.findViewById<TextView>(R.id.email)
                timeText = itemView.findViewById<TextView>(R.id.time)
                itemView.isClickable = true
                // With focus in touch mode turned off, a single tap is delivered as a click
                // instead of first moving focus to the row.
                itemView.isFocusable = false
                itemView.isFocusableInTouchMode = false
                itemView.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View) {
        // The local copy lets the null check hold for the call; a row with no contact bound
        // ignores the tap.
        val contact = contact
        if (contact != null) {
            SpacesChatsApp.postToMainThread(DispatchRunnable(fragment, 0, contact))
        }
    }
}
