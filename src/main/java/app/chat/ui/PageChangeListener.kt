package app.chat.ui

import androidx.viewpager2.widget.ViewPager2

/**
 * Follows the picture viewer's pager: the title shows the new page's number, and the activity's
 * menu is rebuilt because its items depend on the picture shown.
 */
class PageChangeListener(val fragment: PictureViewerFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // Page changes reported after onDestroyView has cleared the pager are ignored.
        if (fragment.pager == null) return
        // Titles are 1-based, as in onViewCreated.
        fragment.updateTitle(position + 1)
        fragment.activity?.invalidateOptionsMenu()
    }
}
