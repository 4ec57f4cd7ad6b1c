/*
 * Builds a wrapping row that shows a list of PageItems as HTML-converted TextViews, with an
 * arrow-only TextView between each pair of neighbours. Every item except the last, and only if it
 * is clickable, gets the link colour and a ClickDispatcher that is given the item and this view;
 * the rest get the plain colour and no listener. An empty list produces no children.
 */
package app.chat.format

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.attach.AppUtils as ScreenUtils
import app.chat.handlers.ClickDispatcher
import app.attach.AppUtils
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

class PageItemsView(context: Context, list: MutableList<PageItem>) : FlexboxLayout(context, null) {
    /**
     * Never assigned in this class, so reading it before someone sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clickCommand: Function1<Any, Any>

    init {
        background = AppUtils.getDrawable(2131230892)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dp = ScreenUtils.dpToPxInt(6)
        val dp2 = ScreenUtils.dpToPxInt(10)
        val dp3 = ScreenUtils.dpToPxInt(6)
        // Padding is 6dp on the left and right and 10dp on the top and bottom.
        setPadding(dp, dp2, dp3, ScreenUtils.dpToPxInt(10))
        justifyContent = JustifyContent.FLEX_START
        this.layoutParams = layoutParams
        flexWrap = FlexWrap.WRAP
        // z becomes true after the first item is added, so it says whether a separator is needed;
        // i tracks the item's position for the last-item test.
        var z = false
        var i = 0
        for (pageItem2 in list) {
            val pageItem = pageItem2
            val i2 = i + 1
            // a separator arrow goes before every item but the first
            if (z) {
                val layoutParams2 = LinearLayout.LayoutParams(
                    -2,
                    -2
                )
                val textView = TextView(
                    this.context
                )
                // mutate() gives this arrow its own drawable state instead of sharing it with
                // other drawables loaded from the same resource.
                val drawable = AppUtils.getDrawable(2131231156).mutate()
                // setCompoundDrawables draws using the drawable's own bounds, so without this 20dp
                // square the arrow would have zero size.
                drawable.setBounds(0, 0, ScreenUtils.dpToPxInt(20), ScreenUtils.dpToPxInt(20),)
                textView.setCompoundDrawables(drawable, null, null, null)
                textView.text = ""
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimension2(2131165802))
                textView.gravity = Gravity.CENTER_VERTICAL
                layoutParams2.leftMargin = ScreenUtils.dpToPxInt(4)
                layoutParams2.rightMargin = ScreenUtils.dpToPxInt(4)
                addView(textView, layoutParams2)
            }
            val textView2 = TextView(
                this.context
            )
            // Shows the plain-text result of the HTML conversion, so markup is dropped; a null
            // text throws.
            textView2.text =
                androidx.core.text.HtmlCompat.fromHtml(pageItem.text!!, 0)
                    .toString()
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimension2(2131165802))
            textView2.gravity = Gravity.CENTER_VERTICAL
            // the last item and non-clickable items are not links
            if (i >= list.size - 1 || !pageItem.clickable) {
                textView2.setTextColor(AppUtils.getColor(2131099761))
            } else {
                textView2.setTextColor(AppUtils.getColor(2131099907))
                textView2.setOnClickListener(
                    ClickDispatcher(
                        pageItem,
                        12,
                        this
                    )
                )
            }
            addView(textView2)
            i = i2
            z = true
        }
    }
}
