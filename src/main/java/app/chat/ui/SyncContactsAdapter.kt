/*
 * Adapts a list of SortableItem rows for the contact-sync screen into three view types. Type 0
 * shows a SyncContactModel, type 1 shows an unselected SyncContactItem or any other item, and type
 * 2 shows a selected SyncContactItem. getDataItemType picks the type, createItemViewHolder
 * inflates the matching layout into a ContactViewHolder, and bindItem fills it. Binding a contact
 * row also records its outer id in addedIds.
 */
package app.chat.ui

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.chat.callbacks.PagedRecyclerAdapter
import app.recycler.BaseViewHolder
import app.chat.handlers.ActionClickListener
import app.chat.handlers.ViewClickListener
import app.sync.SortableItem
import app.sync.SyncContactItem
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

class SyncContactsAdapter(private val owner: SyncContactsFragment) : PagedRecyclerAdapter(SortableItem::class.java, false) {
    /**
     * Grows by the outer id of each contact row as it binds; being a set, rebinding the same
     * contact adds nothing, and nothing here clears it.
     */
    val addedIds = HashSet<Int?>()

    /**
     * Example: a selected SyncContactItem gives 2 and an unselected one gives 1; a null row or any
     * other type also gives 1.
     */
    override fun getDataItemType(position: Int): Int {
        val item: SortableItem? = getModel(position) as SortableItem?
        return when {
            item is SyncContactModel -> 0
            item is SyncContactItem -> if (item.selected) 2 else 1
            else -> 1
        }
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val fragment = owner
        val viewHolder = holder as ContactViewHolder
        when (viewHolder.viewType) {
            2 -> {
                val currentUser = SpacesChatsApp.instance!!.getSessionUser()
                val infoText = viewHolder.titleText
                val actionButton = viewHolder.actionButton
                // A missing session user also falls to the else branch, which offers the sync
                // action. Only a logged-in user whose phone is unconfirmed sees the "think later"
                // prompt.
                if (currentUser != null && !SpacesChatsApp.instance!!.getSessionUser()!!.isConfirmPhone) {
                    infoText?.setText(R.string.contacts_sync_info)
                    actionButton?.setText(R.string.think_later)
                    actionButton?.setOnClickListener(ActionClickListener(7))
                } else {
                    infoText?.setText(R.string.sync_contacts_info)
                    actionButton?.setText(R.string.action_sync)
                    actionButton?.setOnClickListener(ViewClickListener(25, fragment))
                }
            }
            1 -> {
                val item = getModel(position) as SyncContactItem
                val phone = viewHolder.titleText
                // Type 1 rows fill only the title, with the item's name.
                phone!!.setText(item.name)
            }
            0 -> {
                val contact = getModel(position) as SyncContactModel
                viewHolder.contact = contact
                viewHolder.nameText!!.setText(contact.name)
                viewHolder.detailText!!.setText(contact.getInnerAddress())
                val statusView = viewHolder.timeText!!
                statusView.setText(contact.getStatusInfo())
                statusView.setTextColor(contact.getStatusColor())
                val url = contact.avatar
                val avatarView = viewHolder.avatar!!
                // Avatar loading is left to the owning fragment.
                fragment.loadImage(url, avatarView)
                addedIds.add(contact.getOuterId())
            }
        }
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val fragment = owner
        // Type 2, and any type other than 0 and 1, keeps the address_sync layout.
        var layout = R.layout.address_sync
        when (viewType) {
            0 -> layout = R.layout.address_item
            1 -> layout = R.layout.address
        }
        val inflater = LayoutInflater.from(fragment.activity)
        val view = inflater.inflate(layout, parent, false)
        return ContactViewHolder(fragment, view, viewType)
    }
}
