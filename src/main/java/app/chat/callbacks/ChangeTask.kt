/*
 * A Runnable that carries one of three deferred jobs, picked by a kind tag that each secondary
 * constructor fixes: pruning stored sync contacts and maybe posting a notification, settling a
 * swipe-dismiss drag frame by frame, or delivering one lifecycle event. target and source are
 * stored as Any and cast back in run() according to kind, so the constructor used decides which
 * casts are valid. bool1 means something different per kind: whether a notification may be shown,
 * whether the dismiss listener is called once settling ends, or whether the event was already
 * delivered.
 */
package app.chat.callbacks

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.attach.AppUtils as UiHelper
import com.alladex.app.cyrinex.ui.ContainerActivity
import app.notification.NotificationPoster
import app.chat.ui.SyncContactsFragment as SyncContactsScreen
import app.attach.AppUtils
import com.google.android.material.behavior.SwipeDismissBehavior
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import androidx.room.util.appendPlaceholders

/**
 * The primary constructor is private, so kind can only be 0, 1 or 2 and is always paired with the
 * target and source types that run() casts to.
 */
class ChangeTask private constructor(
    val kind: Int,
    val target: Any,
    val source: Any,
    var bool1: Boolean
) : Runnable {

    /**
     * Kind 0: the list holds the contact ids to keep, and the flag allows the unseen-contacts
     * notification.
     */
    constructor(adapter: ContactsSyncAdapter, added: ArrayList<Int?>, bool1: Boolean) : this(0, adapter, added, bool1)

    /**
     * Kind 2: the event is stored as target and the registry as source, the reverse of the
     * parameter order. bool1 starts false, so the first run delivers the event.
     */
    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) : this(2, event, registry, false)

    /**
     * Kind 1: the settling flag decides whether the listener's onDismiss runs once the drag helper
     * stops moving.
     */
    constructor(behavior: SwipeDismissBehavior<*>, view: View, settling: Boolean) : this(1, behavior, view, settling)

    override fun run() {
        when (kind) {
            0 -> {
                val adapter = target as ContactsSyncAdapter
                val validIds = source as ArrayList<Int?>
                val db = SpacesChatsApp.resHelper.getDatabase().syncContactsDao().db as androidx.room.RoomDatabase
                // Room's guard against issuing this raw statement from inside a suspending
                // transaction.
                db.assertNotSuspendingTransaction()
                // Drop stored contacts whose ids are no longer in the synced list
                val sql = StringBuilder()
                sql.append("DELETE FROM spaces_sync_contacts WHERE nid NOT IN (")
                // Adds one comma-separated "?" per id, so three ids give "NOT IN (?,?,?)". An
                // empty list leaves "NOT IN ()", which SQLite treats as true for every row.
                appendPlaceholders(sql, validIds.size)
                val statement = db.compileStatement(sql.append(")").toString())
                // Bind indexes are 1-based and follow list order, so each id lands on its own
                // placeholder.
                var index = 1
                for (id in validIds) {
                    if (id == null) {
                        statement.bindNull(index)
                    } else {
                        statement.bindLong(index, id.toLong())
                    }
                    index += 1
                }
                // If setTransactionSuccessful is not reached, endTransaction rolls the delete
                // back. The finally block ends the transaction and closes the statement even when
                // the update throws.
                db.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    statement.close()
                }
                AppUtils.runOnUiThread(StartupTask(25))
                val unseenCount = SyncContactModel.sUnseen
                // The notification is posted only when the unseen count is positive, the sync
                // screen is not resumed, and the constructor flag is set.
                if (unseenCount > 0 && !SyncContactsScreen.isResumed && bool1) {
                    val title = AppUtils.getString2(2132018459)
                    // Three strings are built in advance, each with the count substituted, and
                    // pluralForm is given the count to pick from them.
                    val formattedText = UiHelper.pluralForm(
                        unseenCount,
                        arrayOf(
                            AppUtils.getFormattedString(2132017768, unseenCount.toString()),
                            AppUtils.getFormattedString(2132017769, unseenCount.toString()),
                            AppUtils.getFormattedString(2132017770, unseenCount.toString())
                        )
                    )
                    val ticker = AppUtils.getString2(2132018459)
                    val openSync = Intent(adapter.context, ContainerActivity::class.java)
                    openSync.putExtra("fragment", SyncContactsScreen::class.java.getName())
                    val args = Bundle()
                    // The intent opens the sync screen inside ContainerActivity, with no_sync set in
                    // the extra bundle.
                    args.putBoolean("no_sync", true)
                    openSync.putExtra("extra_bundle", args)
                    // The poster uses the application context, not the adapter's context that the
                    // intent was built with.
                    val poster = NotificationPoster(
                        SpacesChatsApp.instance!!.applicationContext,
                        "sync", 0, title, formattedText, ticker
                    )
                    poster.intent = openSync
                    poster.show()
                }
                // Runs whether or not a notification was shown.
                ContactsSyncAdapter.trackSyncEvent()
            }
            1 -> {
                // Keep settling until the drag helper is done, then report the dismissal
                val behavior = target as SwipeDismissBehavior<*>
                // Reads the behavior's private viewDragHelper field on every frame. The field can
                // be null, in which case settling is treated as finished.
                val dragHelper = SwipeDismissBehavior::class.java.getDeclaredField("viewDragHelper").apply { isAccessible = true }.get(behavior) as androidx.customview.widget.ViewDragHelper?
                val view = source as View
                // While continueSettling(true) reports movement, the same instance is reposted for
                // the next animation frame. The dismissal is reported only on the first frame
                // where it returns false.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    view.postOnAnimation(this)
                } else if (bool1) {
                    val listener = behavior.listener
                    listener?.onDismiss(view)
                }
            }
            else -> {
                // Makes delivery one-shot per instance, so reposting or rerunning it never sends
                // the event to the registry twice.
                if (bool1) {
                    return
                }
                (source as LifecycleRegistry).handleLifecycleEvent(target as Lifecycle.Event)
                bool1 = true
            }
        }
    }
}
