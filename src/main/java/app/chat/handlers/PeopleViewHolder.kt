package app.chat.handlers

import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.models.user.UserListItemModel
import ui.users.UserListItemView

/**
 * A row of the people list: the user view and the model last bound to it.
 */
class PeopleViewHolder(view: UserListItemView) : BaseViewHolder(view) {
    var model: UserListItemModel? = null
    var userView: UserListItemView? = null
}
