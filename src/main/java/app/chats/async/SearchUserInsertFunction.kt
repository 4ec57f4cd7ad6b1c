/*
 * Turns a SearchContactsAdapter into a (position, model) callback that adds or removes a chip for
 * a found user. After each change it notifies the adapter's inner list adapter about the one
 * affected row.
 */
package app.chats.async

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel

// action 0 adds the found user as a chip, any other action removes it
class SearchUserInsertFunction : (Int, SortedModel) -> Unit {
    constructor(adapter: SearchContactsAdapter, action: Int) {
        this.adapter = adapter
        this.action = action
    }

    val adapter: SearchContactsAdapter
    val action: Int
    override fun invoke(position: Int, model: SortedModel) {
        if (action == 0) {
            if (model is SearchUserModel &&
                    model.error == null) {
                val name = model.name!!
                // Chips are keyed by name, so a repeated name or a 51st chip is skipped.
                if (!adapter.chips.containsKey(name) && adapter.chips.size < 50) {
                    adapter.addChip(name)
                    // The row index is offset by items.size, so position counts from the end of
                    // the items list.
                    adapter.adapter.notifyItemRangeInserted(adapter.items.size + position, 1)
                }
            }
        } else {
            if (model is SearchUserModel) {
                val name = model.name!!
                if (adapter.removeChip(name)) {
                    // Notifies only when removeChip reports that a chip was removed.
                    adapter.adapter.notifyItemRangeChanged(adapter.items.size + position, 1)
                }
            }
        }
    }
}
