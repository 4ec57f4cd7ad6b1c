// Stand-in for a launcher badge library (ShortcutBadger's applyCount), which no registry of this
// build serves: it keeps the count of unread mail events the launcher icon would show.
package badges

import android.content.Context

object BadgeUpdater {
    @JvmStatic
    var count = 0
        private set

    @JvmStatic
    fun updateBadge(context: Context, count: Int) {
        this.count = count
    }

    // The same count under the names the notification and widget callbacks call it by.
    @JvmStatic
    fun applyCount(context: Context, count: Int) = updateBadge(context, count)

    @JvmStatic
    fun update(context: Context, count: Int) = updateBadge(context, count)

    @JvmStatic
    fun setCount(context: Context?, count: Int) {
        this.count = count
    }
}
