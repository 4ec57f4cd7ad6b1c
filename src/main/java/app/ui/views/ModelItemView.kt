/*
 * A list row for a CountModel: setModel shows the model's badge icon and name and takes its click
 * listener. It then posts a DispatchRunnable carrying the model and this view onto the name view's
 * message queue. That runnable runs after setModel returns, not inside it.
 */
package app.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import app.chat.ui.DispatchRunnable
import app.models.count.CountModel
import java.io.IOException

class ModelItemView : RelativeLayout {

    /**
     * Only nameView and badgeView are read by setModel, and both must be assigned before it runs.
     * valueView and subtitleView are not touched here.
     */
    lateinit var nameView: TextView
    lateinit var valueView: TextView
    lateinit var subtitleView: TextView
    lateinit var badgeView: AppCompatImageView

    // The text whose line count decides where the count goes: the name.
    val contentView: TextView get() = nameView

    @SuppressLint("SetTextI18n")
    fun setModel(model: CountModel) {
        val iconDrawable: Drawable? = model.iconDrawable
        val icon: AppCompatImageView
        icon = badgeView
        val layoutParams: ViewGroup.LayoutParams
        val visibility: Int
        // With a drawable, the badge is 31 dp wide and visible. Without one, it is 1 dp wide and
        // INVISIBLE, so it still takes that 1 dp of space in the row.
        if (iconDrawable != null) {
            try {
                icon.setImageDrawable(model.iconDrawable)
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }

            // The width is written into the icon's existing params object rather than a new one.
            layoutParams = icon.getLayoutParams()
            layoutParams.width = AppUtils.dpToPxInt(31)
            visibility = View.VISIBLE
        } else {
            layoutParams = icon.getLayoutParams()
            layoutParams.width = AppUtils.dpToPxInt(1)
            visibility = View.INVISIBLE
        }

        icon.setVisibility(visibility)
        val name: String? = model.name
        nameView.setText(name)
        nameView.post(
                DispatchRunnable(
                        model,
                        8,
                        this
                )
        )
        this.setOnClickListener(model.onClickListener)
    }

    constructor(context: Context?) : super(context)
}
