package badges

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * The launcher icon's badge: the count of unread mail events, handed to ShortcutBadger, which sets
 * it on the launchers that support badges (and does nothing on the others).
 */
object BadgeUpdater {
    @JvmStatic
    var count = 0
        private set

    @JvmStatic
    fun updateBadge(context: Context, count: Int) {
        this.count = count
        ShortcutBadger.applyCount(context, count)
    }

    // The same count under the names the notification and widget callbacks call it by.
    @JvmStatic
    fun applyCount(context: Context, count: Int) = updateBadge(context, count)

    @JvmStatic
    fun update(context: Context, count: Int) = updateBadge(context, count)

    // The form the activity calls with the app instance, which may not be set yet.
    @JvmStatic
    fun setCount(context: Context?, count: Int) {
        if (context != null) updateBadge(context, count) else this.count = count
    }
}
