/*
 * Opens one of a site entry's URLs through DeepLinkRouter, chosen by the mode number passed in at
 * construction.
 */
package app.biography

import android.text.TextUtils
import android.view.View
import app.handlers.DeepLinkRouter
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyItemModel

class SiteClickListener(private val site: BiographyItemModel.Site, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            // Only mode 0 checks for an empty address. Modes 1 and 2 open their URL as it is, and
            // any other mode, such as 3, opens redirectSiteURL without a check.
            0 -> if (!TextUtils.isEmpty(site.redirectSiteURL)) {
                DeepLinkRouter.openUrlFromView(view, site.redirectSiteURL)
            }
            1 -> DeepLinkRouter.openUrlFromView(view, site.searchURL)
            2 -> DeepLinkRouter.openUrlFromView(view, site.redirectProfileURL)
            else -> DeepLinkRouter.openUrlFromView(view, site.redirectSiteURL)
        }
    }
}
