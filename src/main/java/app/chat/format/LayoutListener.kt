/*
 * Runs one of several global-layout reactions chosen by kind, and casts target to the type that
 * kind expects, so pairing a kind with the wrong target throws ClassCastException on the first
 * layout pass. Kind 0 runs once: it unregisters itself, then syncs a PagerSlidingTabStrip's
 * position with its pager and scrolls to that tab. Kind 1 only unregisters from the observer of
 * the PictureFragment's zoomImage. Kinds 2 and 3, and any value outside 0 to 4, stay registered
 * and on each pass either dismiss their target or refresh it. Kind 4 passes itself to o.B_2.a on
 * every pass.
 */
package app.chat.format

import android.view.ViewTreeObserver
import app.chat.ui.PictureFragment
import com.alladex.app.cyrinex.views.PagerSlidingTabStrip

class LayoutListener(
    val kind: Int, source: Any?
) : ViewTreeObserver.OnGlobalLayoutListener {

    val target: Any? = source

    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val strip = target as PagerSlidingTabStrip
                // Removed first so the scroll happens once, even though layout passes keep
                // arriving afterwards.
                strip.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                strip.updateScrollOffset()
                // Throws if the strip has no viewPager yet, so this kind only works once the pager
                // has been set.
                val pager = strip.viewPager!!
                strip.currentPosition = pager.getCurrentItem()
                PagerSlidingTabStrip.scrollToChild(strip, strip.currentPosition, false)
            }
            1 -> {
                val viewTreeObserver = (target as PictureFragment).zoomImage
                if (viewTreeObserver != null) {
                    val viewTreeObserver2 = viewTreeObserver.getViewTreeObserver()
                    if (viewTreeObserver2 != null) {
                        viewTreeObserver2.removeOnGlobalLayoutListener(this)
                    }
                }
            }
            2 -> {
                val listPopup = target as n.e_2
                if (listPopup.a()) {
                    val mDropDownList = listPopup.z
                    // Nothing happens for an empty list or when the first entry's a.P is true;
                    // otherwise a missing or hidden G view dismisses the target, and a shown one
                    // calls c() on every entry.
                    if (mDropDownList.size > 0 && !(mDropDownList.get(0) as n.d_2).a.P) {
                        val anchorView = listPopup.G
                        if (anchorView == null || !anchorView.isShown()) {
                            listPopup.dismiss()
                        } else {

                            val i = mDropDownList.size
                            for (i2 in 0 until i) {
                                (mDropDownList.get(i2) as n.d_2).a.c()
                            }
                        }
                    }
                }
            }
            3 -> {
                val listPopup = target as n.C_2
                if (listPopup.a() && !listPopup.z.P) {
                    val anchorView = listPopup.E
                    if (anchorView == null || !anchorView.isShown()) {
                        listPopup.dismiss()
                    } else {
                        listPopup.z.c()
                    }
                }
            }
            4 -> {
                val spinner = target as o.K_2
                if (!spinner.getInternalPopup().a()) {
                    val newOrigin = o.C_2.b(spinner)
                    val newOriginV = o.C_2.a(spinner)
                    spinner.w
                        .l(newOrigin, newOriginV)
                }
                // Runs on every pass, whether or not the branch above ran.
                val viewTreeObserver2 = spinner.getViewTreeObserver()
                if (viewTreeObserver2 != null) {
                    o.B_2.a(viewTreeObserver2, this)
                }
            }
            else -> {
                // Catches every kind other than 0 to 4, negative values included.
                val listPopup = target as o.H_2
                val anchorView = listPopup.X
                // getGlobalVisibleRect fills V and returns false when no part of X is visible on
                // screen, so a detached or fully hidden anchor dismisses the target; otherwise s()
                // then c() run.
                if (!anchorView.isAttachedToWindow() || !listPopup.X.getGlobalVisibleRect(
                        listPopup.V
                    )
                ) {
                    listPopup.dismiss()
                } else {
                    listPopup.s()
                    listPopup.c()
                }
            }
        }
    }
}
