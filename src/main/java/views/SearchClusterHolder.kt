package views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.ui.DispatchRunnable
import app.handlers.DeepLinkRouter
import com.alladex.app.cyrinex.models.search.SearchClusterModel
import java.io.IOException

/**
 * One search result group (SearchClusterModel: name, icon, count of items, link). The model's
 * display() inflates inflate_search_cluster into it and hands in its views. The count goes beside
 * the title, or below it when the title takes more than one line (DispatchRunnable 19, run once
 * the title is laid out).
 */
class SearchClusterHolder(context: Context) : LinearLayout(context) {

    lateinit var titleView: TextView
    var iconView: ImageView? = null
    lateinit var countView: TextView
    lateinit var subtitleView: TextView

    /** The title, whose line count decides where the count goes. */
    val contentView: TextView get() = titleView

    /** The count beside a title of several lines. */
    val valueView: TextView get() = countView

    fun setModel(model: SearchClusterModel) {
        titleView.text = model.title
        try {
            iconView?.setImageDrawable(model.getIconDrawable())
        } catch (e: IOException) {
            // No icon asset for this group: the group is shown without one.
            iconView?.visibility = View.GONE
        }
        setOnClickListener { view -> DeepLinkRouter.openUrlFromView(view, model.url ?: "") }
        titleView.post(DispatchRunnable(this, 19, model))
    }
}
