/*
 * Feeds a ViewPager one page per SectionData. Each page shows the section's spans as image text in
 * a ScrollView, with a TextActionSpan laid over each image, and each tab title is the section
 * header's image.
 */
package app.chat.callbacks

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import app.attach.AppUtils
import app.attach.SectionData
import com.alladex.app.cyrinex.views.AnimatedTextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

internal class SpanPagerAdapter() : PagerAdapter() {
    /**
     * Being lateinit, items must be assigned before the pager calls getCount or instantiateItem
     * when the no-argument constructor is used.
     */
    lateinit var items: List<SectionData>
    var context: Context? = null
    var listener: ClickCallback? = null

    // The emoji panel's pager: its sections and the listener their spans report to.
    constructor(context: Context?, items: List<SectionData>, listener: ClickCallback?) : this() {
        this.context = context
        this.items = items
        this.listener = listener
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        (collection as ViewPager).removeView(view as View?)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val data = items[position]
        // The title is an image built from the header path, not plain text.
        val header = AppUtils.createImageSpanForPath(data.header.path)
        return header
    }

    /**
     * Builds the page, adds it to the pager and returns the ScrollView. That same object is the
     * page key that isViewFromObject compares against and that destroyItem removes.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val ctx = context!!
        val seg = SpannableStringBuilder()

        val sv = ScrollView(ctx)
        sv.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        sv.setBackgroundColor(-0x1)

        val tv = AnimatedTextView(ctx)

        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        lp.setMargins(8, 8, 8, 8)

        tv.layoutParams = lp
        tv.setPadding(0, 0, 0, 16)

        // LinkMovementMethod passes taps in the text to the ClickableSpans found under them.
        tv.setMovementMethod(LinkMovementMethod.getInstance())

        // from marks where the next image starts, and each image is followed by one space. With
        // two images of length 1, the action ranges are 0–1 and 2–3, and the spaces at 1 and 3
        // stay uncovered.
        var from = 0
        val data = items[position]
        for (s in data.spans) {
            val actionSpan = TextActionSpan(this, 0, s)
            val span = AppUtils.createImageSpanForPath(s.path)
            seg.append(span)
            seg.append(' ')

            seg.setSpan(actionSpan,
                    from,
                    from + span.length,
                    0)

            from += span.length + 1
        }

        tv.text = seg

        sv.addView(tv)
        (collection as ViewPager).addView(sv)

        return sv
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Compares by identity, matching the ScrollView returned from instantiateItem.
        return view === `object`
    }
}
