package blocks

import android.content.Context
import android.widget.LinearLayout
import app.ui.views.ViewClickListener
import com.alladex.app.cyrinex.models.ShareModel

/**
 * The block of a shared page inside a message: a tap opens the shared page's title link in the
 * in-app browser (ViewClickListener kind 1).
 */
class ShareLayoutView(context: Context) : LinearLayout(context) {
    var shareModel: ShareModel? = null
        set(value) {
            field = value
            setOnClickListener(ViewClickListener(ViewClickListener.KIND_ATTACH_BLOCK, this))
        }
}
