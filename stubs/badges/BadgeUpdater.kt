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
}
