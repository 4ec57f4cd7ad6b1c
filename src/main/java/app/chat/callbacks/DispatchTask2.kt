/*
 * Runs one short action chosen by an integer kind, with target cast to whatever type that branch
 * expects. A caller that pairs a kind with the wrong target type gets a ClassCastException at the
 * cast. The class keeps no state beyond these two fields, but several branches change shared
 * state: the ContactRegistry list and its handler, the sync contacts table, shared preferences,
 * and ListenerRegistry. The .mp3 check in branch 15 makes a synchronous HTTP call, so it blocks
 * whichever thread runs it.
 */
package app.chat.callbacks

import android.app.Activity
import android.app.DownloadManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import login.LoginTask
import callbacks.CompletionCallback
import app.chat.handlers.PeopleAdapter as PeopleListAdapter
import app.responses.PeopleListLoader as PeopleController
import app.common.ContactRegistry
import app.attach.ListenerRegistry
import app.attach.AppUtils as UiHelper
import config.AppConfig
import app.chats.async.SearchContactViewHolder
import app.chat.async.BaseSyncController
import app.chat.async.ChatApi
import app.auth.PostLoginTask
import logging.Logger2
import app.status.OnlineItemView
import app.chat.attach.MusicPlayerView
import app.chat.format.TrackPlayerView
import app.tasks.CallbackTask
import app.chat.ui.FriendItemViewHolder
import app.chat.ui.PaginatedListFragment
import app.chat.ui.RemarkDetailFragment
import app.attach.AppUtils
import app.task.TaskRunnable
import com.google.android.material.carousel.CarouselLayoutManager
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import com.alladex.app.cyrinex.views.PagerSlidingTabStrip
import com.alladex.app.cyrinex.views.files.FilePageView
import com.alladex.app.cyrinex.views.files.VideoAttachmentView
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.room.util.appendPlaceholders
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Any kind outside 0..28 falls into the final else, which expects a VideoAttachmentView.
 */
class DispatchTask2(val kind: Int, val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                Logger2.log(AppUtils.getString2(2132017634))
                ContactsSyncAdapter.trackSyncEvent()
            }
            1 -> {
                val ownerLock = target as PeopleController
                val adapter = ownerLock.adapter as PeopleListAdapter
                adapter.clearModels(true)
            }
            2 -> {
                val ownerLock = target as LoginTask
                // loggedIn stays false both when attemptLogin returns false and when it throws, so
                // exceptions go to the failure callback.
                var loggedIn = false
                try {
                    loggedIn = ownerLock.attemptLogin(ownerLock.login as String, ownerLock.password as String)
                } catch (ignored: Exception) {
                }
                // The progress indicator is hidden before either callback runs.
                UiHelper.hideProgress()
                val callback: Any?
                if (loggedIn) {
                    // Mode 0 is Context.MODE_PRIVATE. apply() writes the "entered" flag
                    // asynchronously.
                    SpacesChatsApp.instance!!.getSharedPreferences(AppConfig.prefsName, 0).edit().putBoolean("entered", true).apply()
                    callback = ownerLock.successCallback
                } else {
                    callback = ownerLock.failureCallback
                }
                (callback as CompletionCallback).onComplete()
            }
            3 -> {
                val lockTarget = target as OnlineItemView
                val contacts = ContactRegistry.contacts
                // The view is held through a WeakReference, so the registry does not keep it
                // alive. Adding and persisting under the list's lock keeps other threads from
                // seeing the list half-updated.
                synchronized(contacts) {
                    contacts.add(WeakReference(lockTarget))
                    ContactRegistry.persist(contacts)
                }
                val handler = ContactRegistry.handler
                // Sending only when no message 0 is queued means a burst of registrations produces
                // a single pending message.
                if (handler != null && !handler.hasMessages(0)) {
                    ContactRegistry.handler!!.sendEmptyMessage(0)
                }
            }
            4 -> {
                val lockTarget = target as Collection<*>
                synchronized(ContactRegistry.contacts) {
                    // Works on an array copy of the caller's collection. Elements that are not
                    // OnlineItemView are skipped, and the list is persisted once for the whole
                    // batch.
                    val items = lockTarget.toTypedArray()
                    for (item in items) {
                        if (item is OnlineItemView) {
                            ContactRegistry.contacts.add(WeakReference(item))
                        }
                    }
                    ContactRegistry.persist(ContactRegistry.contacts)
                }
                val handler = ContactRegistry.handler
                if (handler != null && !handler.hasMessages(0)) {
                    ContactRegistry.handler!!.sendEmptyMessage(0)
                }
            }
            5 -> {
                val ownerLock = target as AnswerFragment.AnswerTextareaFragment
                ownerLock.clearInput()
            }
            6 -> {
                val ownerLock = target as ContactsFragment
                val presenter = ownerLock.presenter
                if (presenter != null) {
                    presenter.updateTabBadge()
                }
            }
            7 -> {
                val ownerLock = target as SearchContactViewHolder
                ownerLock.sendSelectedContact(ownerLock.model)
            }
            8 -> {
                val fragment = target as MailDialogFragment
                // Each link in the chain can be null, and then nothing is shown. A
                // non-MailActivity host would fail the cast.
                val activity = fragment.activity as MailActivity?
                var view: View? = null
                if (activity != null) {
                    val textArea = activity.mailTextArea
                    if (textArea != null) {
                        view = textArea.moreButton
                    }
                }
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
            }
            9 -> {
                val ownerLock = target as EditTextWithClearFocus
                ownerLock.clearFocus()
                UiHelper.hideKeyboard(ownerLock)
            }
            10 -> {
                val activity = target as Activity
                // A finishing activity is left alone.
                if (activity.isFinishing) {
                    return
                }
                val apiLevel = Build.VERSION.SDK_INT
                if (apiLevel >= 28) {
                    activity.recreate()
                } else {
                    // Before API 28 the activity is relaunched through its ActivityThread when possible
                    val needsRelaunchCall = apiLevel == 26 || apiLevel == 27
                    val transactionMethod = G.e_2.f
                    var recreated = false
                    // This path runs only when e or d is set and, on API 26 and 27, when f is set
                    // too. Otherwise, or if it fails, the plain recreate below runs.
                    if ((!needsRelaunchCall || transactionMethod != null) && (G.e_2.e != null || G.e_2.d != null)) {
                        try {
                            val token = G.e_2.c.get(activity)
                            val instance = G.e_2.b.get(activity)
                            if (token != null && instance != null) {
                                val application = activity.application
                                val callbacks = G.d_2(activity)
                                application.registerActivityLifecycleCallbacks(callbacks)
                                val handler = G.e_2.g
                                // Lifecycle callbacks are registered and a TaskRunnable is posted
                                // before the relaunch. The finally block posts a second
                                // TaskRunnable with the application and callbacks, so it is queued
                                // whether or not the invoke throws.
                                handler.post(TaskRunnable(callbacks, 23, token))
                                try {
                                    if (apiLevel == 26 || apiLevel == 27) {
                                        // Reflective call with nine positional arguments. Their
                                        // count and order must match the target method, or invoke
                                        // throws and the fallback recreate runs.
                                        transactionMethod.invoke(instance, token, null, null, 0, false, null, null, false, false)
                                    } else {
                                        activity.recreate()
                                    }
                                    recreated = true
                                } finally {
                                    handler.post(TaskRunnable(application, 24, callbacks))
                                }
                            }
                        } catch (ignored: Throwable) {
                        }
                    }
                    if (!recreated) {
                        activity.recreate()
                    }
                }
            }
            11 -> {
                val ownerLock = target as H2.k
                val listener = CallbackTask(7, ownerLock)
                (ownerLock.d as com.google.android.datatransport.runtime.synchronization.SynchronizationGuard).runCriticalSection(listener)
            }
            12 -> {
                val ownerLock = target as MediaPlayer
                ownerLock.setDisplay(null)
            }
            13 -> {
                val ownerLock = target as TrackPlayerView
                ownerLock.shuffleButton.setEnabled(true)
            }
            14 -> {
                val ownerLock = target as PagerSlidingTabStrip
                ownerLock.populateTabs()
            }
            15 -> {
                val ownerLock = target as PostLoginTask
                val uri = ownerLock.payload as Uri
                try {
                    // For .mp3 links, make sure the server really serves audio before downloading
                    if ("mp3" == MimeTypeMap.getFileExtensionFromUrl(uri.toString())) {
                        val requestBuilder = Request.Builder()
                        requestBuilder.url(uri.toString())
                        requestBuilder.method("HEAD", null)
                        val headRequest = requestBuilder.build()
                        val clientBuilder = OkHttpClient().newBuilder()
                        val call = clientBuilder.build().newCall(headRequest)
                        var passesCheck = false
                        try {
                            // execute() blocks until the HEAD response arrives. Only the exact
                            // text "audio/mpeg" passes, so a header such as "audio/mpeg;
                            // charset=utf-8" or a missing content type fails the check.
                            val responseBody = call.execute().body!!
                            passesCheck = "audio/mpeg" == responseBody.contentType().toString()
                        } catch (exception: IOException) {
                            // A network failure leaves passesCheck false, so the download is
                            // refused with the toast below.
                            exception.printStackTrace()
                        }
                        if (!passesCheck) {
                            SpacesChatsApp.instance!!.showToast(1, AppUtils.getString2(2132017743))
                            return
                        }
                    }
                    val request = DownloadManager.Request(uri)
                    request.allowScanningByMediaScanner()
                    // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays visible
                    // after the download finishes.
                    request.setNotificationVisibility(1)
                    val rawName = ownerLock.userName
                        ?: Pattern.compile("(\\.+)").matcher(uri.lastPathSegment!!).replaceAll(".")
                    val displayName = rawName.trim()
                    // A blank name returns quietly, with no download and no toast.
                    if (TextUtils.isEmpty(displayName)) {
                        return
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, displayName)
                    val downloadManager =
                        (ownerLock.host as AppCompatActivity).getSystemService("download") as DownloadManager
                    downloadManager.enqueue(request)
                    SpacesChatsApp.instance!!.showToast(1, AppUtils.getString2(2132017742))
                } catch (exception: IllegalStateException) {
                    // Both exception types show the same toast with the exception message
                    // appended.
                    SpacesChatsApp.instance!!.showToast(1, AppUtils.getString2(2132017744) + exception.message)
                } catch (exception: IllegalArgumentException) {
                    SpacesChatsApp.instance!!.showToast(1, AppUtils.getString2(2132017744) + exception.message)
                }
            }
            16 -> {
                val ownerLock = target as N2.f_2
                val now = ownerLock.I()
                ownerLock.N(now, 1028, N2.b_2(now))
                ownerLock.w.d()
            }
            17 -> {
                val ownerLock = target as BaseSyncController
                // Drains the queue until empty. poll can still return null, which is skipped. Each
                // model goes to upsertAll in its own one-element batch, and processing is cleared
                // only after the queue is empty.
                while (!ownerLock.pendingItems.isEmpty()) {
                    val model = ownerLock.pendingItems.poll() as SortedModel?
                    if (model != null) {
                        val batch = LinkedList<SortedModel>()
                        batch.add(model)
                        ownerLock.adapter.upsertAll(batch)
                    }
                }
                ownerLock.processing = false
                ownerLock.adapter.hideEmptyView()
            }
            18 -> {
                val lockTarget = target as Set<*>
                val database = SpacesChatsApp.resHelper.getDatabase().syncContactsDao().db as androidx.room.RoomDatabase
                database.assertNotSuspendingTransaction()
                val sql = StringBuilder()
                sql.append("UPDATE spaces_sync_contacts SET seen = 1 WHERE nid IN(")
                // Same placeholder scheme as the prune query: a set of two ids gives "IN(?,?)".
                // Each element must be an Int or null, or the cast in the loop throws.
                appendPlaceholders(sql, lockTarget.size)
                val statement = database.compileStatement(sql.append(")").toString())
                var index = 1
                for (value in lockTarget) {
                    if (value == null) {
                        statement.bindNull(index)
                    } else {
                        statement.bindLong(index, (value as Int).toLong())
                    }
                    index += 1
                }
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // Listeners are notified with code 8 only after the transaction has been ended.
                ListenerRegistry.INSTANCE.dispatch(8)
            }
            19 -> {
                val ownerLock = target as AlertDialog
                ownerLock.dismiss()
            }
            20 -> {
                val ownerLock = target as P3.k
                val surface = ownerLock.y
                if (surface != null) {
                    // Listeners are called only when y is non-null. Both fields are released and
                    // then set to null, so a later run skips the release.
                    for (listener in ownerLock.b as CopyOnWriteArrayList<M2.B_2>) {
                        listener.b.u1(null)
                    }
                }
                val surfaceTexture = ownerLock.x
                surfaceTexture?.release()
                surface?.release()
                ownerLock.x = null
                ownerLock.y = null
            }
            21 -> {
                val ownerLock = target as CarouselLayoutManager
                // Calls the private refreshKeylineState by reflection. NoSuchMethodException or
                // IllegalAccessException would propagate to the caller.
                CarouselLayoutManager::class.java.getDeclaredMethod("refreshKeylineState").apply { isAccessible = true }.invoke(ownerLock)
            }
            22 -> {
                val ownerLock = target as R2.g_2
                // The t flag makes this block run at most once per instance, because it is set
                // after the removal.
                if (!ownerLock.t) {
                    val session = ownerLock.s
                    session?.b(ownerLock.b)
                    ownerLock.u.n.remove(ownerLock)
                    ownerLock.t = true
                }
            }
            23 -> {
                val ownerLock = target as R2.e_2
                ownerLock.b(null)
            }
            24 -> {
                val ownerLock = target as FriendItemViewHolder
                val model = ownerLock.model
                // A null model sends an empty name to deleteFriend.
                ChatApi.deleteFriend(model?.name ?: "")
            }
            25 -> {
                val ownerLock = target as PaginatedListFragment
                val recyclerView = ownerLock.recyclerView
                if (recyclerView != null) {
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        // Passes itemCount minus one, e.g. 10 gives 9. When it is 0 the argument
                        // is -1.
                        layoutManager.scrollToPosition(ownerLock.recyclerView!!.layoutManager!!.itemCount - 1)
                    }
                }
            }
            26 -> {
                val ownerLock = target as RemarkDetailFragment
                ownerLock.reload()
            }
            27 -> {
                FilePageView.updateCountVisibility(target as FilePageView)
            }
            28 -> {
                val ownerLock = target as MusicPlayerView
                val idleDrawable = AppUtils.getDrawable(2131231195)
                ownerLock.menuButton.setImageDrawable(idleDrawable)
                // Resets the menu icon and marks the view as detached in one step.
                ownerLock.isAttached = false
            }
            else -> {
                // Kind 29 and every other unmatched kind end up here.
                val ownerLock = target as VideoAttachmentView
                ownerLock.requestLayout()
                ownerLock.invalidate()
            }
        }
    }
}
