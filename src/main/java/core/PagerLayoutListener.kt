package core

import android.view.ViewTreeObserver
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.views.SpacViewPager

/**
 * Keeps the login screen's page mode (0 login, 1 registration) on the page the pager shows after
 * each layout, so taps and Back act for the page that is on screen.
 */
class PagerLayoutListener(
    private val pager: SpacViewPager,
    private val activity: AuthenticatorActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        activity.currentPage = pager.currentItem
    }
}
