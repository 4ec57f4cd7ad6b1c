package app.chat.handlers

import app.chat.moderation.ViewHolderPresenter
import app.recycler.BaseViewHolder

/**
 * A row of the registry journal: the view that shows one record.
 */
class ZagsViewHolder(view: ViewHolderPresenter) : BaseViewHolder(view) {
    var presenterView: ViewHolderPresenter? = null
}
