package app.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.alladex.app.cyrinex.models.BlackListUserModel
import com.alladex.app.cyrinex.views.author.AuthorUserView

/**
 * One row of the blacklist (BlackListAdapter): the blocked user's author view and a label with the
 * time they were added. The adapter inflates the children and sets both fields.
 */
class ItemContainer(context: Context) : FrameLayout(context) {
    @JvmField
    var authorView: AuthorUserView? = null
    @JvmField
    var textView: TextView? = null

    fun setModel(model: BlackListUserModel?) {
        val user = model?.user
        if (user != null) authorView?.setModel(user)
        textView?.text = model?.time
    }
}
