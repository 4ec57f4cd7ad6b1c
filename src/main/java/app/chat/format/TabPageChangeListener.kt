/*
 * Forwards ViewPager page events to a PagerSlidingTabStrip and to the strip's delegate listener,
 * if one is set. Scrolling copies the position and offset into the strip and redraws it. Selection
 * marks only the chosen tab as selected, recolours every tab, and scrolls that tab into view.
 */
package app.chat.format

import android.widget.TextView
import com.alladex.app.cyrinex.views.PagerSlidingTabStrip
import androidx.viewpager.widget.ViewPager

class TabPageChangeListener(val strip: PagerSlidingTabStrip) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.strip.currentPosition = position
        this.strip.positionOffset = positionOffset
        // Redraws so the strip uses the position and offset just stored.
        this.strip.invalidate()
        val listener = this.strip.getDelegatePageListener()
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        val listener = this.strip.getDelegatePageListener()
        if (listener != null) {
            listener.onPageScrollStateChanged(state)
        }
    }

    override fun onPageSelected(position: Int) {
        val listener = this.strip.getDelegatePageListener()
        if (listener != null) {
            listener.onPageSelected(position)
        }
        val container = this.strip.tabsContainer
        val tabCount = container.childCount
        for (i in 0 until tabCount) {
            // Exactly one child ends up selected: the one at position.
            container.getChildAt(i).isSelected = i == position
        }
        val tabCount2 = container.childCount
        for (i in 0 until tabCount2) {
            if (i != position) {
                val view = container.getChildAt(i)
                (view as TextView).setTextColor(this.strip.tabTextColor)
            }
        }
        // Assumes every tab is a TextView and that a child exists at position; otherwise the cast
        // throws.
        val view = container.getChildAt(position)
        (view as TextView).setTextColor(this.strip.selectedTextColor)
        PagerSlidingTabStrip.scrollToChild(this.strip, position, true)
    }
}
