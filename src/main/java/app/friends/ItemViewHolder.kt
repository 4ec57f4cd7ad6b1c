/*
 * Wraps a UserListItemView as a recycler row holder and turns off both keyboard and touch focus on
 * that view.
 */
package app.friends

import app.recycler.BaseViewHolder
import android.view.View
import ui.users.UserListItemView

class ItemViewHolder(val content: UserListItemView) : BaseViewHolder(content), View.OnClickListener {
    init {
        val itemView = this.content
        itemView.isFocusable = false
        itemView.isFocusableInTouchMode = false
    }

    override fun onClick(v: View) {}
}
