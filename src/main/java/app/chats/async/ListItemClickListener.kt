/*
 * Click handler that asks the search adapter to update its items through a
 * SearchUserInsertFunction; action 0 passes 0 and any other action passes 1.
 */
package app.chats.async

import android.view.View

class ListItemClickListener(
    private val searchContactsAdapter: SearchContactsAdapter,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {

        when (action) {
            0 -> searchContactsAdapter.updateItems(SearchUserInsertFunction(searchContactsAdapter, 0))
            else -> searchContactsAdapter.updateItems(SearchUserInsertFunction(searchContactsAdapter, 1))
        }
    }
}
