package notifications

import android.content.Context
import android.content.Intent
import app.notification.NotificationPoster
import com.alladex.app.cyrinex.ui.MainActivity

/**
 * A push shown while the app is in the background and the system marks it inactive, when no
 * worker may run for it: its title, text and ticker at once, under the push's id as tag and its
 * act as id, and a tap opens the app.
 */
class OfflineNotification(
    context: Context,
    id: String,
    act: Int,
    title: String,
    text: String,
    ticker: String
) {
    @JvmField
    val poster = NotificationPoster(context, id, act, title, text, ticker)

    init {
        poster.intent = Intent(context, MainActivity::class.java)
    }

    fun show() = poster.show()
}
