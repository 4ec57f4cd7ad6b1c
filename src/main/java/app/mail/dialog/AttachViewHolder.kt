/*
 * Holds one attachment row's BaseChatView, which the adapter assigns after construction; the
 * holder's own click handler does nothing.
 */
package app.mail.dialog

import android.view.View
import app.chat.attach.BaseChatView
import app.recycler.BaseViewHolder

class AttachViewHolder(
        view: View
) : BaseViewHolder(view), View.OnClickListener {

    // region Variables
    lateinit var view: BaseChatView
    // endregion

    // region View.OnClickListener
    override fun onClick(v: View) {

    }
    // endregion
}
