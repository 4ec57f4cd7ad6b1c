package app.links

import android.view.View
import app.handlers.DeepLinkRouter

/** The snackbar's link button: opens its target as any link of the app is opened. */
class LinkAction(val url: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        DeepLinkRouter.openUrlFromView(v, url)
    }
}
