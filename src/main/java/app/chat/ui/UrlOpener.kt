/*
 * Function object that decides how to open a link for the current activity. An internal link shows
 * a message instead, a link with warn set opens straight away through DeepLinkRouter, and any
 * other link opens UrlDialogFragment with the same argument keys that dialog reads. instance is a
 * shared five-argument copy.
 */
package app.chat.ui

import android.os.Bundle
import app.handlers.DeepLinkRouter
import app.attach.AppUtils as AppResources
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import java.io.Serializable
import kotlin.jvm.internal.Lambda

class UrlOpener(arity: Int) : Lambda<Unit>(arity),
    Function5<Serializable, Serializable, Any?, Any?, Any?, Unit> {
    override fun invoke(
        url: Serializable,
        urlForShow: Serializable,
        warn: Any?,
        blocked: Any?,
        internal: Any?
    ) {
        // Arguments arrive untyped and are cast directly, so null or a wrong type throws.
        val url1 = url as String
        val urlForShow1 = urlForShow as String
        val warn1 = warn as Boolean
        val blocked1 = blocked as Boolean
        val internal1 = internal as Boolean
        val baseFragment = SpacesChatsApp.instance!!.currentCallback
        if (baseFragment != null) {
            // internal is checked first, so internal=true with warn=true still only shows the
            // message; blocked then picks blocked_url_desc over page_blocked.
            if (internal1) {
                var message: String = if (blocked1) {
                    AppResources.getFormattedString(R.string.blocked_url_desc, urlForShow1)
                } else {
                    AppResources.getFormattedString(R.string.page_blocked, urlForShow1)
                }
                baseFragment.showMessageWithLink(-1, message, "")
            } else if (warn1) {
                DeepLinkRouter.openUrlFromView(baseFragment.window.decorView, url1)
            } else {
                val dialog = UrlDialogFragment()
                dialog.setArguments(Bundle().apply {
                    putString("url", url1)
                    putString("url_for_show", urlForShow1)
                })
                dialog.show(
                    baseFragment.supportFragmentManager,
                    UrlDialogFragment::class.java.name
                )
            }
        }
    }

    companion object {
        @JvmField
        val instance = UrlOpener(5)
    }
}
