package app.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The square tile of a picture in the file picker (FilePickAdapter builds it in code): the
 * thumbnail fills it, a dimming overlay lies on top, the name and size sit at the bottom over a
 * gradient, the check box in the top corner. setInfoVisibility shows or hides the overlay, name and
 * size (folders show them, files hide them).
 */
class FileItemView(context: Context) : FrameLayout(context) {
    var thumbnail: ImageView? = null
        set(value) {
            field = value
            value?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

    private var overlay: View? = null
    private var nameView: TextView? = null
    private var weightView: TextView? = null
    private var subtitleView: View? = null
    private var checkBox: CheckBox? = null

    fun setOverlay(view: View) {
        overlay = view
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setNameView(view: TextView) {
        nameView = view
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            bottomMargin = (resources.displayMetrics.density * 16).toInt()
            leftMargin = (resources.displayMetrics.density * 4).toInt()
        }
    }

    fun setWeightView(view: TextView) {
        weightView = view
        view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START).apply {
            leftMargin = (resources.displayMetrics.density * 4).toInt()
        }
    }

    fun setSubtitleView(view: View) {
        subtitleView = view
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.density * 36).toInt(), Gravity.BOTTOM)
    }

    fun setCheckBox(view: CheckBox) {
        checkBox = view
        view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
    }

    fun setInfoVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        overlay?.visibility = visibility
        nameView?.visibility = visibility
        weightView?.visibility = visibility
        subtitleView?.visibility = visibility
    }

    // A tile is as high as it is wide
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
