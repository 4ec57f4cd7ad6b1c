/*
 * Runs one of many unrelated background jobs, chosen by the integer passed at construction, when
 * the Runnable is executed. The jobs reset or clear database tables, refresh screens that are kept
 * in static lists of weak references, play the notification sound, move back through navigation,
 * send a mail request, and call into lettered helper classes. Most of those helper calls run only
 * when r2.a_2.b returns false for a class or object, and any Throwable they raise goes to r2.a_2.a
 * with that same class or object. Branches 7 and 9 call assertNotMainThread, so the task has to
 * run off the main thread. Screen updates are posted to each screen's own handler instead of being
 * run here.
 */
package app.chat.callbacks

import app.attach.AppUtils
import app.attach.ListenerRegistry
import app.chat.async.ContactListLoader
import app.chat.async.SyncContactsController
import app.chat.async.ContactsAction
import app.chat.async.MailRefreshTask
import app.chat.async.MessageListLoader
import app.chat.async.ResponseHandler
import app.chat.async.ScreenRefreshTask
import app.chat.async.ListQueryRequest
import app.chat.async.ContactPosition
import config.AppConfig
import logging.Logger2
import app.upload.RequestParams
import app.attach.AppUtils as ResHelper
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import com.alladex.app.cyrinex.models.user.SessionUserModel
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import android.app.ActivityManager
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver

/**
 * taskId is the only state, so running the same instance again always repeats the same branch. Any
 * value from 0 to 27 picks its own case, and every other value, negatives included, falls to the
 * else branch.
 */
class StartupTask(val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                // Only resets the counters object from the application database. Nothing is
                // refreshed or dispatched afterwards, unlike case 10, which also resets counters.
                val database = SpacesChatsApp.resHelper.database()
                database.counters.reset()
            }

            1 -> {
                val dialog = AppUtils.progressDialog
                // The dialog is dismissed only while its owner activity exists and is not
                // destroyed, which keeps the dismiss from going through a finished activity. The
                // static reference is cleared whenever the dialog was showing. A dialog that is
                // not showing keeps its reference.
                if (dialog != null && dialog.isShowing) {
                    val dialog1 = AppUtils.progressDialog
                    val activity = if (dialog1 != null) dialog1.ownerActivity else null
                    if (activity != null && !activity.isDestroyed) {
                        val dialog2 = AppUtils.progressDialog
                        dialog2?.dismiss()
                    }
                    AppUtils.progressDialog = null
                }
            }

            2 -> {
                // Pops the back stack of the current callback's requestManager. Nothing happens
                // when either of them is null.
                val spaceApplication = SpacesChatsApp.instance!!
                val mediaViewerActivity = spaceApplication.currentCallback
                if (mediaViewerActivity != null) {
                    val picturePager = mediaViewerActivity.requestManager
                    if (picturePager != null) {
                        picturePager.popBackStack()
                    }
                }
                return
            }

            3 -> {
                val spaceApplication2 = SpacesChatsApp.instance!!
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(spaceApplication2)
                // Nothing plays when the notifySound preference is false. When the key is missing
                // it counts as true.
                if (sharedPreferences.getBoolean("notifySound", true)) {
                    // -3: not loaded yet, -1: not muted, -2: muted until changed, else mute end in seconds
                    if (Y1.j.b == -3) {
                        val context = SpacesChatsApp.instance!!
                        val sharedPref =
                            context.getSharedPreferences(AppConfig.PREFS_NAME, 0)
                        Y1.j.b = sharedPref.getInt("mute", -1)
                    }
                    val muteUntil = Y1.j.b
                    var uri: Uri? = null
                    // The mute end is widened to Long before it is multiplied by 1000, because an
                    // Int product overflows once the value passes 2,147,483 seconds. For example,
                    // -2 counts as muted and uri stays null, so nothing plays. A value of 1000
                    // gives 1,000,000 ms, which is long past, so the mute is treated as expired.
                    val muted = muteUntil != -1 &&
                        (muteUntil == -2 || muteUntil.toLong() * 1000 > Date().time)
                    if (!muted) {
                        // An expired timed mute is written back as -1, both in memory and in the
                        // prefs file, and listeners get event 17. Nothing is written when the
                        // value was already -1.
                        if (muteUntil != -1) {
                            Y1.j.b = -1
                            val context1 = SpacesChatsApp.instance!!
                            val editor =
                                context1.getSharedPreferences(AppConfig.PREFS_NAME, 0)
                                    .edit()
                            editor.putInt("mute", -1).apply()
                            ListenerRegistry.dispatch(17)
                        }
                        val spaceApplication1 = SpacesChatsApp.instance!!
                        val pref = PreferenceManager.getDefaultSharedPreferences(spaceApplication1)
                        val key = ResHelper.getString(R.string.pref_key_notification_sound)
                        // Uses the sound chosen under the notification-sound preference key, or
                        // the system default notification URI when none is stored.
                        uri = Uri.parse(
                            pref.getString(
                                key,
                                Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                            )
                        )
                    }
                    val context2 = SpacesChatsApp.instance!!
                    if (uri != null) {
                        // getRingtone can return null, for example when the URI cannot be
                        // resolved, so play is called through a safe call.
                        val ringtone = RingtoneManager.getRingtone(context2.applicationContext, uri)
                        ringtone?.play()
                    }
                }

                return
            }

            4 -> {
                AlarmManagerSchedulerBroadcastReceiver::class
            }

            5 -> {
                // The session key is added to the parameters under the name CK. Then the
                // clearGarbage call is built against the api/mail path and executed, and its
                // response goes to ResponseHandler.RefreshHandler.
                val params = RequestParams()
                Logger2.addSessionKey(SpacesChatsApp.instance, params, "CK")
                val request = com.bumptech.glide.e_2.L(
                    com.bumptech.glide.e_2.t("api/mail"),
                    "clearGarbage",
                    params
                )
                request.responseHandler = ResponseHandler.RefreshHandler
                request.execute()
                return
            }

            6 -> {
                val spaceApplication3 = SpacesChatsApp.instance!!
                val mediaViewerActivity1 = spaceApplication3.currentCallback
                if (mediaViewerActivity1 != null) {
                    val picturePager2 = mediaViewerActivity1.requestManager
                    if (picturePager2 != null) {
                        val currentItem = picturePager2.currentDestination
                        // Backs out through the current callback only when the navigation
                        // controller's current destination has the id R.id.flag_gif. Any other
                        // destination is left as it is.
                        if (currentItem != null && currentItem.id == R.id.flag_gif) {
                            val spaceApplication4 = SpacesChatsApp.instance!!
                            val mediaViewerActivity2 = spaceApplication4.currentCallback
                            mediaViewerActivity2?.onBackPressed()
                        }
                    }
                }
                return
            }

            7 -> {
                val resHelper = SpacesChatsApp.resHelper
                resHelper.database().sessionKeyStore.clear()
                resHelper.database().sessionKeyStore.clear()
                // Runs the prepared containerSession statement from chatDao as an update inside
                // its own transaction.
                val chatDao = resHelper.database().chatDao

                val db = chatDao.db
                db.assertNotMainThread()

                val statementHolder = chatDao.containerSession
                val statement = statementHolder.acquire()

                // The nested finally blocks mean db.endTransaction() runs even when the statement or
                // db.setTransactionSuccessful() throws. statementHolder.release(statement) runs on
                // every path, including when db.beginTransaction()
                // throws.
                try {
                    db.beginTransaction()

                    try {
                        statement.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    statementHolder.release(statement)
                }

                // Each contacts list loader that is still alive gets ScreenRefreshTask mode 0
                // posted to its handler. It is then marked as not refreshing and released. Cleared
                // weak references are removed from the static list while the loop iterates, which
                // is why it uses an explicit iterator.
                val iterator = ContactListLoader.instances.iterator()

                while (iterator.hasNext()) {
                    val screen = (iterator.next() as WeakReference<*>).get() as ContactListLoader?
                    if (screen != null) {
                        val refreshTask = ScreenRefreshTask(screen, 0)

                        val handler = screen.handler
                        handler.post(refreshTask)
                        screen.refreshing = false
                        screen.release()
                    } else {
                        iterator.remove()
                    }
                }
                return
            }

            8 -> {
                val iterator = ContactListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val screen = (iterator.next() as WeakReference<*>).get() as ContactListLoader?
                    if (screen != null) {
                        // The !! means a live loader with a null state makes run throw. Only
                        // loaders whose ListQueryRequest status equals 4 get ScreenRefreshTask
                        // mode 1. The others are left alone but stay in the list.
                        val state = screen.state!!
                        if ((state as ListQueryRequest).status == 4) {
                            val refreshTask = ScreenRefreshTask(screen, 1)
                            val handler = screen.handler
                            handler.post(refreshTask)
                        }
                    } else {
                        iterator.remove()
                    }
                }
                return
            }

            9 -> {
                val mailDao = SpacesChatsApp.resHelper.database().mailDao
                val spaceApplication = SpacesChatsApp.instance!!
                val model: SessionUserModel = spaceApplication.sessionUser!!
                // The signed-in user's mail table number is bound as parameter 1 of the clear
                // statement. If there is no session user, the !! makes run throw before any
                // database work starts.
                val mailTableNumber = model.mailTableNumber

                val db = mailDao.db
                db.assertNotMainThread()

                val statementHolder = mailDao.clearStatement
                val statement = statementHolder.acquire()
                statement.bindLong(1, mailTableNumber.toLong())

                // Uses the same transaction pattern as case 7. endTransaction runs even when the
                // delete fails, and the statement always goes back to its holder.
                try {
                    db.beginTransaction()

                    try {
                        statement.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    statementHolder.release(statement)
                }

                // First, message list loaders whose ContactPosition status is 4 get
                // MailRefreshTask mode 1. Cleared references are removed.
                val mailIterator = MessageListLoader.instances.iterator()
                while (mailIterator.hasNext()) {
                    val screen = (mailIterator.next() as WeakReference<*>).get() as MessageListLoader?
                    if (screen != null) {
                        val state = screen.state!!
                        if ((state as ContactPosition).status == 4) {
                            val refreshTask = MailRefreshTask(screen, 1)
                            screen.handler.post(refreshTask)
                        }
                    } else {
                        mailIterator.remove()
                    }
                }

                // Then contacts list loaders get the same status-4 check as in case 8 and are sent
                // ScreenRefreshTask mode 1.
                val chatIterator = ContactListLoader.instances.iterator()
                while (chatIterator.hasNext()) {
                    val screen = (chatIterator.next() as WeakReference<*>).get() as ContactListLoader?
                    if (screen != null) {
                        val state = screen.state!!
                        if ((state as ListQueryRequest).status == 4) {
                            val stateAgain = screen.state!!
                            if ((stateAgain as ListQueryRequest).status == 4) {
                                val refreshTask = ScreenRefreshTask(screen, 1)
                                screen.handler.post(refreshTask)
                            }
                        }
                    } else {
                        chatIterator.remove()
                    }
                }
                return
            }

            10 -> {
                SpacesChatsApp.resHelper.database().counters.reset()
                // Each live contacts screen gets a ContactsAction with mode 4 and stops
                // refreshing, and it is then unregistered from ListenerRegistry. It stays in
                // instances until its reference is cleared.
                val iterator = SyncContactsController.instances.iterator()
                while (iterator.hasNext()) {
                    // The counters are reset before the loop, so the mode-4 action posted to each
                    // screen runs after that reset.
                    val screen = (iterator.next() as WeakReference<*>).get() as SyncContactsController?
                    if (screen != null) {
                        val updateTask = ContactsAction(screen, 4)
                        val handler = screen.handler
                        handler.post(updateTask)
                        screen.refreshing = false
                        ListenerRegistry.removeListener(screen)
                    } else {
                        iterator.remove()
                    }
                }
                return
            }

            11 -> {
                ContactPosition.ZERO
            }

            12 -> {
                Y1.c_2.a()
            }

            13 -> {
                // Sets Y1.i_2.c to null. It calls Y1.i_2.d with TIMER unless O1.j.r() returns
                // EXPLICIT_ONLY.
                if (!r2.a_2.b(Y1.i_2::class.java)) {
                    try {
                        Y1.i_2.c = null
                        if (O1.j.r() != Y1.k.EXPLICIT_ONLY) {
                            Y1.i_2.d(Y1.o_2.TIMER)
                        }
                    } catch (e: Throwable) {
                        r2.a_2.a(Y1.i_2::class.java, e)
                    }
                }

                return
            }

            14 -> {
                if (!r2.a_2.b(Y1.i_2::class.java)) {
                    try {
                        // Passes the current Y1.i_2.a to Y1.j.q first, and only then replaces it
                        // with a new Y1.f_2(0). The old value is handed on before the swap.
                        Y1.j.q(Y1.i_2.a)
                        Y1.i_2.a = Y1.f_2(0)
                    } catch (e: Throwable) {
                        r2.a_2.a(Y1.i_2::class.java, e)
                    }
                }

                return
            }

            15 -> {
                // The keys come from Y1.i_2.a.d() and stay null if the guard skips the call or the
                // call throws. orEmpty then turns null into an empty loop, so nothing is fetched.
                val appIDs = HashSet<String>()
                var keys: Set<Y1.b_2>? = null
                if (!r2.a_2.b(Y1.i_2::class.java)) {
                    try {
                        keys = Y1.i_2.a.d()
                    } catch (e: Throwable) {
                        r2.a_2.a(Y1.i_2::class.java, e)
                    }
                }

                for (key in keys.orEmpty()) {
                    appIDs.add(key.b)
                }

                // Collecting each key's b value into a HashSet first means m2.v_2.f runs once for
                // each distinct value. For example, three keys that share one value lead to a
                // single call.
                for (appId in appIDs) {
                    m2.v_2.f(appId, true)
                }

                return
            }

            16 -> {
                if (!r2.a_2.b(Z1.a_2::class.java)) {
                    try {
                        val settings = m2.g_2.b(X1.t_2.a())
                        // The work runs only when m2.g_2.b returns null or a result whose e flag
                        // is false.
                        if (settings == null || !settings.e) {
                            val rulesManager = Z1.a_2.a
                            if (!r2.a_2.b(rulesManager)) {
                                try {
                                    val appSettings = m2.v_2.f(X1.t_2.b(), false)
                                    if (appSettings != null) {
                                        val json: String? = appSettings.j
                                        if (json != null) {
                                            try {
                                                // The existing contents of Z1.c_2.a() are cleared
                                                // before the stored JSON from the j field is passed
                                                // to C5.v0_2.h. Malformed JSON is ignored, although
                                                // the clear has already happened by then.
                                                Z1.c_2.a().clear()
                                                C5.v0_2.h(JSONObject(json))
                                            } catch (e: JSONException) {
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    r2.a_2.a(rulesManager, e)
                                }
                            }

                            // Z1.a_2.b is set to true even when the inner block failed or was
                            // skipped, because the inner catch does not propagate anything.
                            Z1.a_2.b = true
                        }
                    } catch (e: Throwable) {
                        r2.a_2.a(Z1.a_2::class.java, e)
                    }
                }

                return
            }

            17 -> {
                val context = X1.t_2.a()
                var purchases: ArrayList<String>? = e2.h_2.f(context, e2.c_2.g)
                // The !! makes run throw if e2.h_2.f returns null. When the list is empty, it is
                // replaced by the history lookup below. When the list is not empty, it goes
                // straight to e2.c_2.a.
                if (purchases!!.isEmpty()) {
                    val billingService = e2.c_2.g
                    var history: ArrayList<String>? = null
                    if (!r2.a_2.b(e2.h_2::class.java)) {
                        try {
                            val emptyHistory = ArrayList<String>()
                            if (billingService != null) {
                                val billingHelper = e2.h_2.a
                                val serviceClass = billingHelper.b(
                                    context,
                                    "com.android.vending.billing.IInAppBillingService"
                                )
                                // The history comes back empty when there is no service object, or
                                // when the named service class or its getPurchaseHistory method
                                // cannot be found. It stays null if the guard skips the block or
                                // the block throws.
                                history = if (serviceClass != null &&
                                    billingHelper.c("getPurchaseHistory", serviceClass) != null
                                ) {
                                    billingHelper.a(billingHelper.d(context, billingService))
                                } else {
                                    emptyHistory
                                }
                            } else {
                                history = emptyHistory
                            }
                        } catch (e: Throwable) {
                            r2.a_2.a(e2.h_2::class.java, e)
                        }
                    }

                    purchases = history
                }

                // The final argument is false here, while case 18 passes its "subs" results with
                // true.
                e2.c_2.a(context, purchases, false)
                return
            }

            18 -> {
                val context = X1.t_2.a()
                // Passes the e2.h_2.f list with false first, and then the "subs" query result with
                // true. The second list is null when the guard skips the query or the query
                // throws.
                e2.c_2.a(context, e2.h_2.f(context, e2.c_2.g), false)
                val billingService = e2.c_2.g
                var subscriptions: ArrayList<String>? = null
                if (!r2.a_2.b(e2.h_2::class.java)) {
                    try {
                        val billingHelper = e2.h_2.a
                        subscriptions = billingHelper.a(
                            billingHelper.e(context, billingService, "subs")
                        )
                    } catch (e: Throwable) {
                        r2.a_2.a(e2.h_2::class.java, e)
                    }
                }

                e2.c_2.a(context, subscriptions, true)
                return
            }

            19 -> {
                // Calls e2.d_2.a.d() under the same guard. Case 20 runs exactly the same code.
                if (!r2.a_2.b(e2.d_2::class.java)) {
                    try {
                        e2.d_2.a.d()
                    } catch (e: Throwable) {
                        r2.a_2.a(e2.d_2::class.java, e)
                    }
                }

                return
            }

            20 -> {
                if (!r2.a_2.b(e2.d_2::class.java)) {
                    try {
                        e2.d_2.a.d()
                    } catch (e: Throwable) {
                        r2.a_2.a(e2.d_2::class.java, e)
                    }
                }

                return
            }

            21 -> {
                // Runs only while g2.c_2.f is still null, so once a session object is stored,
                // later runs change nothing.
                if (g2.c_2.f == null) {
                    val sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(X1.t_2.a())
                    val startTime: Long = sharedPreferences.getLong(
                        "com.facebook.appevents.SessionInfo.sessionStartTime",
                        0L
                    )
                    val endTime: Long = sharedPreferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime", 0L)
                    val sessionIdString: String? = sharedPreferences.getString(
                        "com.facebook.appevents.SessionInfo.sessionId",
                        null
                    )
                    var sessionInfo: O0.b_2? = null
                    // A session object is built only when both times are non-zero and an id string
                    // is stored. Otherwise g2.c_2.f is set to null and the next run tries again.
                    if (startTime != 0L && endTime != 0L && sessionIdString != null) {
                        val info = O0.b_2(startTime, endTime)
                        info.a = sharedPreferences.getInt(
                            "com.facebook.appevents.SessionInfo.interruptionCount",
                            0
                        )
                        val sourcePreferences = PreferenceManager.getDefaultSharedPreferences(
                            X1.t_2.a()
                        )
                        var sourceInfo: P0.p_2? = null
                        // Source information is attached only when the calling-package key exists.
                        // Its stored boolean defaults to false.
                        if (sourcePreferences.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                            val callingPackage: String? = sourcePreferences.getString(
                                "com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage",
                                null
                            )
                            val openedByAppLink: Boolean =
                                sourcePreferences.getBoolean(
                                    "com.facebook.appevents.SourceApplicationInfo.openedByApplink",
                                    false
                                )
                            sourceInfo = P0.p_2(3, callingPackage, openedByAppLink)
                        }
                        info.f = sourceInfo

                        info.e = System.currentTimeMillis()
                        // UUID.fromString throws IllegalArgumentException on a malformed id, and
                        // nothing here catches it, so such a value makes run throw before g2.c_2.f
                        // is set.
                        val sessionId: UUID = UUID.fromString(sessionIdString)
                        info.d = sessionId
                        sessionInfo = info
                    }
                    g2.c_2.f = sessionInfo
                }

                return
            }

            22 -> {
                if (!r2.a_2.b(h2.e_2::class.java)) {
                    try {
                        val sharedPreferences = X1.t_2.a()
                            .getSharedPreferences("com.facebook.internal.MODEL_STORE", 0)
                        val modelsJson = sharedPreferences.getString("models", null)
                        var models =
                            if (modelsJson != null && !modelsJson.isEmpty()) JSONObject(modelsJson) else JSONObject()
                        val requestTimestamp: Long = sharedPreferences.getLong("model_request_timestamp", 0L)
                        val modelRequestEnabled: Boolean = m2.q_2.b(m2.o_2.ModelRequest)
                        val modelManager = h2.e_2.a
                        var isFresh = false
                        // The stored models are reused only when the ModelRequest feature is on,
                        // models are present, the manager's guard passes and a timestamp exists.
                        // For example, a timestamp from one hour ago gives 3,600,000 ms, which is
                        // below the limit, so nothing is fetched.
                        if (modelRequestEnabled && models.length() != 0 &&
                            !r2.a_2.b(modelManager) && requestTimestamp != 0L
                        ) {
                            try {
                                // stored models are reused for three days
                                isFresh = System.currentTimeMillis() - requestTimestamp < 259200000L
                            } catch (e: Throwable) {
                                r2.a_2.a(modelManager, e)
                            }
                        }
                        if (!isFresh) {
                            // When the fetch returns null, the whole run returns here, so
                            // a(models) and b() are skipped. A successful fetch is stored together
                            // with the current time, which restarts the freshness window.
                            models = modelManager.c() ?: return
                            sharedPreferences.edit().putString("models", models.toString())
                                .putLong("model_request_timestamp", System.currentTimeMillis())
                                .apply()
                        }

                        // The manager gets the models first, and b() is called only after that.
                        modelManager.a(models)
                        modelManager.b()
                    } catch (e: Exception) {
                    } catch (e: Throwable) {
                        r2.a_2.a(h2.e_2::class.java, e)
                    }
                }

                return
            }

            23 -> {
                if (!r2.a_2.b(h2.e_2::class.java)) {
                    try {
                        k2.d_2.a()
                    } catch (e: Throwable) {
                        r2.a_2.a(h2.e_2::class.java, e)
                    }
                }

                return
            }

            24 -> {
                if (!r2.a_2.b(h2.e_2::class.java)) {
                    try {
                        // Two guards are nested. f2.a_2.b becomes true, and f2.a_2.c holds the
                        // boolean from m2.r.b for that name and X1.t_2.b(), with false as the last
                        // argument.
                        if (!r2.a_2.b(f2.a_2::class.java)) {
                            try {
                                f2.a_2.b = true
                                f2.a_2.c =
                                    m2.r.b("FBSDKFeatureIntegritySample", X1.t_2.b(), false)
                            } catch (e: Throwable) {
                                r2.a_2.a(f2.a_2::class.java, e)
                            }
                        }
                    } catch (e: Throwable) {
                        r2.a_2.a(h2.e_2::class.java, e)
                    }
                }

                return
            }

            25 -> {
                // The old count is saved so that listeners are told only about a real change.
                val sUnseenBefore: Int = SyncContactModel.sUnseen

                val syncContactDao = SpacesChatsApp.resHelper.database().counters

                val query = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM spaces_sync_contacts WHERE seen = 0", 0)
                val db = syncContactDao.db
                // db.query runs directly rather than through the DAO, so the Room check that it is
                // not inside a suspending transaction is called here.
                db.assertNotSuspendingTransaction()
                val cursor: Cursor = db.query(query, null)

                // When the query returns no row, the count is 0. The cursor is closed and
                // query.release() runs even if reading throws.
                val unseen: Int = try {
                    if (cursor.moveToFirst()) {
                        cursor.getInt(0)
                    } else {
                        0
                    }
                } finally {
                    cursor.close()
                    query.release()
                }

                SyncContactModel.sUnseen = unseen
                // For example, a count that goes from 3 to 5 dispatches event 21, while 3 to 3
                // dispatches nothing.
                if (sUnseenBefore != SyncContactModel.sUnseen) {
                    ListenerRegistry.dispatch(21)
                }

                return
            }

            26 -> {
                if (!r2.a_2.b(k2.d_2::class.java)) {
                    try {
                        val started = k2.d_2.b
                        // The flag is set before k2.d_2.a.b() is called. Later runs of case 26 see
                        // true and do not call it again, even if that first call threw.
                        if (!started.get()) {
                            started.set(true)
                            k2.d_2.a.b()
                        }
                    } catch (e: Throwable) {
                        r2.a_2.a(k2.d_2::class.java, e)
                    }
                }

                return
            }

            27 -> {
                val running = m2.z_2.c
                if (!r2.a_2.b(m2.z_2::class.java)) {
                    try {
                        try {
                            // Calls a(true) on every element of m2.z_2.b, in iteration order.
                            val iterator = m2.z_2.b.iterator()

                            while (iterator.hasNext()) {
                                (iterator.next() as m2.y_2).a(true)
                            }
                        } finally {
                            // The running flag is cleared in finally, so it goes back to false
                            // even when one of the calls throws. It is cleared only when the guard
                            // lets the block run.
                            running.set(false)
                        }
                    } catch (e: Throwable) {
                        r2.a_2.a(m2.z_2::class.java, e)
                    }
                }

                return
            }

            else -> {
                if (!r2.a_2.b(p2.a_2::class.java)) {
                    try {
                        // Looks up the system activity service, casts it to ActivityManager and
                        // passes it to p2.a_2.a. A ClassCastException or any other Exception is
                        // dropped silently.
                        val systemService = X1.t_2.a().getSystemService("activity")
                        p2.a_2.a(systemService as ActivityManager)
                    } catch (e: Exception) {
                    } catch (e: Throwable) {
                        r2.a_2.a(p2.a_2::class.java, e)
                    }
                }
            }
        }
    }
}
