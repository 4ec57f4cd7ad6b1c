package notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.attach.AppUtils
import app.notification.NotificationPoster
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MainActivity

/**
 * A push shown while the app is in the background and the system marks it inactive, when no
 * worker may run for it: its title, text and ticker at once, under the push's id as tag and its
 * act as id. A tap opens the push's url as the app opens links (a site page in the in-app browser,
 * another address in the system's), or the app when the push names none.
 */
class OfflineNotification(
    context: Context,
    id: String,
    act: Int,
    title: String,
    text: String,
    ticker: String,
    url: String
) {
    @JvmField
    val poster = NotificationPoster(context, id, act, title, text, ticker)

    init {
        poster.intent = openIntent(context, url)
    }

    fun show() = poster.show()

    companion object {
        /** What a tap on a push's notification opens for its url (the app itself for none). */
        @JvmStatic
        fun openIntent(context: Context, url: String): Intent {
            val uri = Uri.parse(url)
            return when {
                url.isEmpty() -> Intent(context, MainActivity::class.java)
                AppUtils.isTrustedUri(uri) || AppUtils.isKnownHost(uri) -> Intent(context, BrowserActivity::class.java).putExtra("url", url)
                else -> Intent(Intent.ACTION_VIEW, uri)
            }
        }
    }
}
