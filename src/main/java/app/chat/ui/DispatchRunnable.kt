/*
 * Defers one of 29 UI, analytics, token or indexing actions until a Runnable runs. The constructor
 * captures an untyped target and argument, and run() picks the branch from kind. Each branch casts
 * both values to the types that branch expects, so the caller must pair the kind with matching
 * objects or a ClassCastException is thrown. Several analytics and indexing branches first check
 * whether InstrumentationUtil has disabled the owning class, and they route any Throwable to
 * InstrumentationUtil.logError instead of letting it escape. No state is kept between runs except
 * in the shared singletons the branches touch.
 */
package app.chat.ui

import access.AccessResult
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import appevents.AccessTokenAppId
import appevents.AppEvent
import appevents.AppEventQueue
import appevents.AppEventsLogger
import appevents.AppEventsUploader
import appevents.FlushBehavior
import appevents.FlushReason
import appevents.SessionEvents
import app.attachments.AttachmentView
import app.contacts.ContactItemView
import app.contacts.MessageView
import views.SearchClusterHolder
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.TopPanelCountersModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.search.SearchClusterModel
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import com.alladex.app.cyrinex.views.files.FilePageView
import com.alladex.app.cyrinex.views.files.VideoAttachmentView
import app.models.count.CountModel
import customevents.CustomEventType
import customevents.CustomEventsLogger
import customevents.CustomEventsSender
import drawables.DrawableFactory
import encodings.TextEncodings
import app.errors.LoadException
import events.ProcessedEvents
import com.google.common.util.concurrent.ListenableFuture
import graph.AccessToken
import graph.AccessTokenTracker
import graph.DeviceInfo
import graph.GraphResponse
import graph.RequestBatch
import graph.RequestCallbacks
import hashing.HashUtils
import com.squareup.picasso.Picasso as ImageLoader
import indexing.EventLogger
import indexing.IndexingScheduler
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import instrument.InstrumentationUtil
import app.ui.views.ModelItemView
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import locks.LockedRunner
import org.json.JSONObject
import app.player.PlayerHolder
import playerui.VideoPlayer
import purchases.PurchaseHistory
import requests.ItemRequests
import res.ResourceColors
import results.ResultCallback
import settings.SdkSettings
import states.CancelableState
import work.AccessTokenCache as ModelStore
import app.tasks.IntentHandler
import app.tasks.TokenRefresher
import app.handlers.DeepLinkRouter
import transform.HiddenPictureTransformation as CircleTransform
import app.attach.AppUtils
import app.glue.MediaViewerActivity
import watchers.EditTextWatcher
import work.AccessTokenHolder
import work.RequestTask

/**
 * Runnable that performs one of several deferred actions, chosen by [kind],
 * on the captured [target] and [argument].
 */
class DispatchRunnable(
    val target: Any?,
    val kind: Int,
    val argument: Any?,
) : Runnable {
    /**
     * Runs the branch for kind once; values 0 to 28 have their own branches, and any other value,
     * including negatives, falls through to the player-event branch at the end.
     */
    override fun run() {
        when (kind) {
            // Opens the action UI for the captured contact model.
            0 -> (target as SyncContactsFragment).showContactActions(argument as SyncContactModel)
            1 -> {
                val fragment = target as MediaPagerFragment
                val callback = argument as PagingCallback
                // If the fragment has no pager yet, the callback is skipped, so no page-selected
                // event fires for a view that does not exist.
                fragment.pager?.let { callback.onPageSelected(it.currentItem) }
            }

            2 -> {
                val parent = argument as MediaPagerFragment
                val view = target as View
                val insets = ViewCompat.getRootWindowInsets(view)
                // Nothing happens when the root insets are unavailable, for example before the
                // view is attached, or when that inset type is not currently visible.
                if (insets != null && insets.isVisible(2)) {
                    // Landscape shows the bars again and any other orientation, including an
                    // unknown one, hides them.
                    val isLandscape =
                        parent.context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
                    val window = parent.requireActivity().window
                    val handle = view
                    val sdk = Build.VERSION.SDK_INT
                    val controller: WindowInsetsControllerCompat
                    // Both API levels build the same compat controller from the activity window
                    // and the captured view.
                    if (sdk >= 30) {
                        val api30 = WindowInsetsControllerCompat(window, handle)
                        controller = api30
                        // The compat controller is given the window in its constructor.
                    } else {
                        controller =
                            WindowInsetsControllerCompat(window, handle)
                    }
                    if (isLandscape) {
                        controller.show(3)
                    } else {
                        controller.hide(3)
                    }
                }
            }

            3 -> {
                val model = argument as VideoModel
                val activity = (target as FilePageView).context as? MediaViewerActivity
                // Opens the viewer for a single video, passing an empty list and the fixed counts
                // 0 and 1 with no API parameters.
                activity?.showVideoViewer(arrayListOf(), model, true, 0, 1, null)
            }

            4 -> {
                val view = target as FilePageView
                val file = argument as FilePageModel
                val activity = view.context as? MediaViewerActivity
                activity?.let {
                    val items = view.items as ArrayList<VideoModel>
                    // Both this cast and the non-null assertions throw if the file page has no
                    // video attachment or no slider model, so the viewer only opens for fully
                    // loaded video pages.
                    val video = (file.playerModel as AttachModel.VideoAttachModel).video!!
                    // Hands the viewer the page's video list together with its pending and total
                    // counts, so the viewer can page through the same items the file view holds.
                    it.showVideoViewer(
                        items,
                        video,
                        true,
                        view.pendingCount,
                        view.totalCount,
                        file.sliderModel!!.apiParams,
                    )
                }
            }

            5 -> {
                val imageRef = target as Ref.ObjectRef<*>
                val cell = argument as VideoAttachmentView
                // An unset or empty preview URL ends the branch, so no image request is made and
                // the count overlay keeps its state.
                if (TextUtils.isEmpty(imageRef.element as CharSequence?)) {
                    return
                }
                // A video counts as visible only when both flags are explicitly false or null; if
                // either is true, the transformed path below is used.
                if (cell.video?.hidden != true && cell.video?.blurred != true) {
                    val url = imageRef.element as String
                    val imageView = cell.image
                    if (!TextUtils.isEmpty(url) && imageView != null) {
                        val request = ImageLoader.get().load(url)
                        request.placeholder(2131231339)
                        // Passing the cell as the second argument makes it the callback for the
                        // load result.
                        request.into(imageView, cell)
                    }
                    return
                }
                // Hidden or blurred videos get a transformed preview and the overlay shown.
                val url = imageRef.element as String
                val imageView = cell.image
                if (!TextUtils.isEmpty(url) && imageView != null) {
                    val request = ImageLoader.get().load(url)
                    request.placeholder(2131231339)
                    // The transformation is applied only on this path, so visible videos load
                    // their preview unchanged.
                    request.transform(CircleTransform(imageView.context, 2))
                    request.into(imageView, cell)
                }
                // The overlay is shown even when the image view is missing, because this line sits
                // outside the URL check.
                cell.countView?.visibility = View.VISIBLE
            }

            6 -> {
                val error = target as LoadException
                val handle = argument as AttachmentView
                // The exception itself decides whether the user sees the error or the attachment's
                // edit view is silently dropped.
                if (error.showError) {
                    val message = error.message
                    val errorView = handle.errorView
                    errorView.text = message
                    errorView.visibility = View.VISIBLE
                    val progressView = handle.progressView
                    // The animation is cleared and the flag reset before the progress view is
                    // hidden, so the view does not keep animating while it is invisible.
                    progressView.clearAnimation()
                    handle.animating = false
                    progressView.visibility = View.GONE
                } else {
                    // Throws if the attachment view no longer has a model.
                    handle.model!!.removeEditView(handle)
                }
            }

            // Fills the profile header's action bar from the counters model.
            7 -> (argument as TopPanelCountersModel).fillActionBar(target as ProfileHeaderFragment)

            8 -> {
                val countModel = target as CountModel
                val holder = argument as ModelItemView
                val valueView = holder.valueView
                val counterView = holder.subtitleView
                // needCount false hides both count views; when it is true, exactly one of the two
                // views shows the number.
                if (countModel.needCount) {
                    // When the content text wraps to two or more lines the count moves to the
                    // value view; at one line or less it stays in the subtitle view. For example,
                    // a title that wraps to 2 lines shows the count in the value view and hides
                    // the subtitle view.
                    if (holder.contentView.lineCount > 1) {
                        counterView.visibility = View.GONE
                        valueView.visibility = View.VISIBLE
                        valueView.text = countModel.count.toString()
                        valueView.setTextColor(
                            ResourceColors.getColor(2131099747, SpacesChatsApp.instance!!),
                        )
                        valueView.background = DrawableFactory.createBackground(2131099747)
                    } else {
                        valueView.visibility = View.GONE
                        counterView.visibility = View.VISIBLE
                        counterView.text = countModel.count.toString()
                        counterView.setTextColor(
                            ResourceColors.getColor(2131099747, SpacesChatsApp.instance!!),
                        )
                        counterView.background = DrawableFactory.createBackground(2131099747)
                    }
                } else {
                    counterView.visibility = View.GONE
                    valueView.visibility = View.GONE
                }
            }

            9 -> {
                // Every pending callback gets its response before any token refresh is applied, in
                // list order.
                for (pair in target as ArrayList<Pair<*, *>>) {
                    (pair.first as RequestCallbacks).onCompleted(pair.second as GraphResponse)
                }
                // Each refresh part merges a refresh result into the token it was started for and
                // installs the result as the current token.
                for (refreshPart in (argument as RequestBatch).refreshes) {
                    val token = refreshPart.token
                    val result = refreshPart.refreshResult
                    // When this flag is false, the permission sets from the refresh are replaced
                    // below by the token's existing sets.
                    val cancelled = refreshPart.permissionsCallSucceeded
                    var permissions = refreshPart.permissions
                    var declined = refreshPart.declinedPermissions
                    var expired = refreshPart.expiredPermissions
                    val tracker = refreshPart.tracker
                    val refreshFlag = tracker.fetchMeAdditionalFlag
                    var accessToken = result.accessToken
                    var domain = result.domain
                    val dataAccess = result.dataAccessExpiration
                    val expires = result.expiryTimestamp
                    try {
                        val currentToken = AccessTokenTracker.getInstance().currentToken
                        // The part is skipped when there is no current token, when the current
                        // token belongs to another user, or when the flag is false and the result
                        // has neither a new token string nor an expiry timestamp. The finally
                        // block still clears the fetch flag after continue.
                        if (currentToken == null || currentToken.userId != token.userId || !cancelled.get() && accessToken == null && expires == 0) {
                            continue
                        }
                        var expiry = token.expiresAt
                        // An absolute expiry is given in seconds and wins over a relative one. For
                        // example, expiresIn of 3600 with no timestamp sets expiry to now plus
                        // 3,600,000 ms, and with both zero the old expiry is kept.
                        if (result.expiryTimestamp != 0) {
                            expiry = Date(result.expiryTimestamp * 1000L)
                        } else if (result.expiresIn != 0) {
                            expiry = Date(result.expiresIn * 1000L + Date().time)
                        }
                        // Each missing field falls back to the old token's value, so a partial
                        // refresh never blanks the token string or domain.
                        if (accessToken == null) {
                            accessToken = token.token
                        }
                        if (!cancelled.get()) {
                            permissions = token.permissions
                        }
                        if (!cancelled.get()) {
                            declined = token.declinedPermissions
                        }
                        if (!cancelled.get()) {
                            expired = token.expiredPermissions
                        }
                        if (domain == null) {
                            domain = token.graphDomain
                        }
                        // The new token keeps the old app id, user id and source, and takes the
                        // current time as its refresh time.
                        val refreshed =
                            AccessToken(
                                accessToken,
                                token.appId,
                                token.userId,
                                permissions,
                                declined,
                                expired,
                                token.source,
                                expiry,
                                Date(),
                                if (dataAccess != null) Date(dataAccess * 1000L) else token.dataAccessExpiration,
                                domain,
                            )
                        AccessTokenTracker.getInstance().setCurrentToken(refreshed, true)
                    } finally {
                        // The fetch flag is cleared whether the part was applied, skipped or
                        // threw, so a later refresh is not blocked.
                        refreshFlag.set(false)
                    }
                }
            }

            10 -> {
                val accessTokenAppId = target as AccessTokenAppId
                val appEvent = argument as AppEvent
                if (InstrumentationUtil.isDisabled(AppEventQueue::class.java)) {
                    return
                }
                try {
                    val store = AppEventQueue.store
                    // The event is added under the store's lock, and it is silently dropped when
                    // the store has no session events for this app id.
                    synchronized(store) {
                        val current = store.getSessionEvents(accessTokenAppId)
                        current?.addEvent(appEvent)
                    }
                    // In explicit-only mode, or while the store holds 100 events or fewer, at most
                    // one delayed flush is scheduled 15 seconds out. Otherwise the queue flushes
                    // at once, so with automatic flushing the 101st event triggers an immediate
                    // flush.
                    if (SdkSettings.getFlushBehavior() == FlushBehavior.EXPLICIT_ONLY || AppEventQueue.store.getEventCount() <= 100) {
                        // An existing scheduled future is kept, so repeated events do not push the
                        // flush further back.
                        if (AppEventQueue.scheduledFuture == null) {
                            AppEventQueue.scheduledFuture =
                                AppEventQueue.scheduler.schedule(
                                    AppEventQueue.flushRunnable,
                                    15L,
                                    TimeUnit.SECONDS,
                                )
                        }
                    } else {
                        AppEventQueue.flush(FlushReason.EVENT_THRESHOLD)
                    }
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(AppEventQueue::class.java, throwable)
                }
            }

            11 -> {
                val accessTokenAppId = target as AccessTokenAppId
                val events = argument as SessionEvents
                if (!InstrumentationUtil.isDisabled(AppEventQueue::class.java)) {
                    try {
                        // Upload failures are logged rather than thrown, so the runner thread
                        // keeps going.
                        AppEventsUploader.uploadEvents(accessTokenAppId, events)
                    } catch (throwable: Throwable) {
                        InstrumentationUtil.logError(AppEventQueue::class.java, throwable)
                    }
                }
            }

            12 -> {
                val context = target as Context
                val logger = argument as AppEventsLogger
                val params = Bundle()
                // This array and parameterNames are parallel: the entry at index i in one pairs
                // with the entry at index i in the other, and i is also the bit set in the mask.
                val libraryNames =
                    arrayOf(
                        "com.facebook.core.Core",
                        "com.facebook.login.Login",
                        "com.facebook.share.Share",
                        "com.facebook.places.Places",
                        "com.facebook.messenger.Messenger",
                        "com.facebook.applinks.AppLinks",
                        "com.facebook.marketing.Marketing",
                        "com.facebook.gamingservices.GamingServices",
                        "com.facebook.all.All",
                        "com.android.billingclient.api.BillingClient",
                        "com.android.vending.billing.IInAppBillingService",
                    )
                val parameterNames =
                    arrayOf(
                        "core_lib_included",
                        "login_lib_included",
                        "share_lib_included",
                        "places_lib_included",
                        "messenger_lib_included",
                        "applinks_lib_included",
                        "marketing_lib_included",
                        "gamingservices_lib_included",
                        "all_lib_included",
                        "billing_client_lib_included",
                        "billing_service_lib_included",
                    )
                // One bit per library class that is present at runtime.
                var kitsBitmask = 0
                // For each class that loads, its parameter is set to 1 and bit i is set. For
                // example, if only the classes at indices 0 and 2 exist, the mask is 1 or 4, which
                // is 5.
                for (i in libraryNames.indices) {
                    val className = libraryNames[i]
                    val parameterName = parameterNames[i]
                    try {
                        // A missing class throws ClassNotFoundException, which leaves both the
                        // parameter and the bit unset.
                        Class.forName(className)
                        params.putInt(parameterName, 1)
                        kitsBitmask = kitsBitmask or (1 shl i)
                    } catch (ignored: ClassNotFoundException) {
                        // library not included
                    }
                }
                val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                // The event is logged only when the mask differs from the stored one, which
                // defaults to 0. It therefore fires once per change in the set of present
                // libraries, and never when none are present on a fresh install.
                if (prefs.getInt("kitsBitmask", 0) != kitsBitmask) {
                    // The new mask is saved before logging, so the same mask is not reported again
                    // on later runs.
                    prefs.edit().putInt("kitsBitmask", kitsBitmask).apply()
                    logger.logEvent("fb_sdk_initialize", params)
                }
            }

            13 -> {
                val view = target as View
                val watcher = argument as EditTextWatcher
                if (InstrumentationUtil.isDisabled(EditTextWatcher::class.java)) {
                    return
                }
                try {
                    // Only EditText instances are watched; any other view is ignored without
                    // error.
                    if (view is EditText) {
                        watcher.watch(view)
                    }
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(EditTextWatcher::class.java, throwable)
                }
            }

            14 -> {
                val summary = target as SpannableStringBuilder
                val view = argument as ContactItemView
                // Drawable callbacks are attached before the text is set, so drawables inside the
                // spannable summary can redraw themselves.
                AppUtils.attachDrawableCallbacks(view.messageView, summary)
                view.messageView.text = summary
                val lastMessage = view.lastMessage
                val color =
                    if (lastMessage != null && lastMessage.getEmpty()) {
                        R.color.color_secondary
                    } else {
                        R.color.color_gray_darkest
                    }
                view.messageView.setTextColor(SpacesChatsApp.getColor(color))
            }

            15 -> {
                val moveToNextLine = target as Ref.BooleanRef
                val view = argument as MessageView
                val timestampView = view.dateView
                val footer = view.footerLayout
                val params: RelativeLayout.LayoutParams
                // When the timestamp must move to the next line, the footer goes below the bubble
                // and is right-aligned with whichever is wider, the attachments or the timestamp.
                if (moveToNextLine.element) {
                    params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.BELOW, R.id.messageBubble)
                    if (view.attachmentsContainer.width > timestampView.width) {
                        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.messageBubble)
                    } else {
                        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.dateView)
                    }
                } else {
                    val lines = view.textView.lineCount
                    // The layout is left unchanged when the footer fits beside the timestamp, the
                    // text has at most one line, and the footer reaches at least the unread
                    // marker's right edge; any failed condition moves the footer under the
                    // timestamp.
                    if (view.bubbleLayout.width - timestampView.width >= footer.width && lines <= 1 && footer.width >= view.unreadMarker.right) {
                        return
                    }
                    params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.BELOW, R.id.dateView)
                    params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.dateView)
                }
                // Both new layouts get the same 4 dp top and left margins, converted to pixels for
                // the current screen.
                params.setMargins(AppUtils.dpToPxInt(4), AppUtils.dpToPxInt(4), 0, 0)
                footer.setLayoutParams(params)
            }

            16 -> {
                val messageId = target as Int?
                val messages = argument as MutableList<Int>
                // The id must be pending and not yet seen; a null id is checked against both
                // collections like any other value.
                if (messageId !in ProcessedEvents.seenIds &&
                    messageId in ProcessedEvents.pendingIds
                ) {
                    // The pending list takes at most five prepends. On the sixth qualifying call
                    // it is cleared and the count restarts at 0.
                    if (ProcessedEvents.batchCount >= 5) {
                        ProcessedEvents.getPending().clear()
                        ProcessedEvents.batchCount = 0
                    } else {
                        // Messages are inserted at the front, so newer batches come before older
                        // pending entries.
                        ProcessedEvents.getPending().addAll(0, messages)
                        ProcessedEvents.batchCount++
                    }
                }
            }

            // Forwards the intent to the handler on the thread that runs this runnable.
            17 -> (target as IntentHandler).handleIntent(argument as Intent)
            18 -> {
                val listener = target as AccessResult
                val callback = argument as ResultCallback
                try {
                    // An exception from value() or from onSuccess itself is passed to onError, so
                    // the callback can see an error after a success call has started.
                    callback.onSuccess(listener.value())
                } catch (e: Exception) {
                    callback.onError(e)
                }
            }

            19 -> {
                val clusterHolder = target as SearchClusterHolder
                val counterModel = argument as SearchClusterModel
                val counterView = clusterHolder.subtitleView
                val valueView = clusterHolder.valueView
                // Chooses the display the same way as the count branch above, but without a
                // needCount check, so one of the two views always shows the count.
                if (clusterHolder.contentView.lineCount > 1) {
                    counterView.visibility = View.GONE
                    valueView.visibility = View.VISIBLE
                    valueView.text = counterModel.count.toString()
                    valueView.setTextColor(
                        ResourceColors.getColor(2131099747, SpacesChatsApp.instance!!),
                    )
                    valueView.background = DrawableFactory.createBackground(2131099747)
                } else {
                    valueView.visibility = View.GONE
                    counterView.visibility = View.VISIBLE
                    counterView.text = counterModel.count.toString()
                    counterView.setTextColor(
                        ResourceColors.getColor(2131099747, SpacesChatsApp.instance!!),
                    )
                    counterView.background = DrawableFactory.createBackground(2131099747)
                }
            }

            20 -> {
                val eventName = target as String
                val params = argument as Bundle
                if (InstrumentationUtil.isDisabled(EventLogger::class.java)) {
                    return
                }
                try {
                    val context = DeviceInfo.currentContext()
                    // A new logger is built for each event from the current device context, and
                    // the event is logged directly instead of through the queue.
                    AppEventsLogger(context, null).logEventDirect(eventName, params)
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(EventLogger::class.java, throwable)
                }
            }

            21 -> {
                val scheduler = target as IndexingScheduler
                val indexingTask = argument as TimerTask
                if (InstrumentationUtil.isDisabled(IndexingScheduler::class.java)) {
                    return
                }
                try {
                    // The inner catch logs ordinary exceptions under the scheduler's tag, so only
                    // Errors reach the outer instrumentation handler.
                    try {
                        val timer = scheduler.timer
                        // The old timer is cancelled before a new one is made, so only one
                        // indexing timer runs at a time.
                        timer?.cancel()
                        // Clearing the stored hash makes the next tree always count as changed, so
                        // it gets indexed.
                        scheduler.lastTreeHash = null
                        val timer2 = Timer()
                        // The task starts immediately and repeats every 1000 ms until the timer is
                        // cancelled.
                        timer2.scheduleAtFixedRate(indexingTask, 0L, 1000L)
                        scheduler.timer = timer2
                    } catch (e: Exception) {
                        Log.e(IndexingScheduler.TAG, "Error scheduling indexing job", e)
                    }
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(IndexingScheduler::class.java, throwable)
                }
            }

            22 -> {
                val tree = target as String
                val scheduler = argument as IndexingScheduler
                if (InstrumentationUtil.isDisabled(IndexingScheduler::class.java)) {
                    return
                }
                try {
                    // The tree is hashed from its bytes in the shared charset, so equal strings
                    // always give equal hashes.
                    val treeBytes = tree.toByteArray(TextEncodings.charset)
                    val newHash = HashUtils.hash("MD5", treeBytes)
                    val token = DeepLinkRouter.getCurrentAccessToken()
                    // Skip re-indexing when the tree has not changed since the last run.
                    if (newHash != null && newHash == scheduler.lastTreeHash) {
                        return
                    }
                    val graphRequest = ItemRequests.buildRequest(tree, token, DeviceInfo.getInfo())
                    // The new hash is handed over with the request so that it can be compared
                    // against the next tree.
                    scheduler.indexTree(graphRequest, newHash)
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(IndexingScheduler::class.java, throwable)
                }
            }

            23 -> {
                val content = target as JSONObject
                val resource: BaseModel = argument as MessageModel
                // The JSON text is keyed by the message's outer id as a string; a missing key
                // throws JSONException before anything reaches the clipboard.
                val text = content.getJSONObject("text").getString(resource.outerId.toString())
                AppUtils.copyToClipboard(text, null)
            }

            24 -> {
                val history = target as PurchaseHistory
                val result = argument as Runnable
                if (InstrumentationUtil.isDisabled(PurchaseHistory::class.java)) {
                    return
                }
                try {
                    // The query gets a copy of the current purchases list, so later changes to
                    // history.purchases do not affect the list being queried.
                    history.queryHistory(ArrayList(history.purchases), result)
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(PurchaseHistory::class.java, throwable)
                }
            }

            25 -> {
                val guard = target as LockedRunner
                val delegate = argument as Runnable
                try {
                    // The lock is released even if the delegate throws, and the exception still
                    // propagates.
                    delegate.run()
                } finally {
                    guard.unlock()
                }
            }

            26 -> {
                val job = target as RequestTask
                val future = argument as ListenableFuture<*>
                // The future is cancelled, interrupting it if it is running, only when the task
                // holder's state is a CancelableState; in any other state it keeps running.
                if (job.holder.state is CancelableState) {
                    future.cancel(true)
                }
            }

            27 -> {
                val applicationId = target as String
                val event = argument as AppEvent
                if (InstrumentationUtil.isDisabled(CustomEventsLogger::class.java)) {
                    return
                }
                try {
                    // The sender is checked separately, so a disabled sender skips only the send
                    // while the event list has still been built.
                    val eventList = com.bumptech.glide.e_2.I(event)
                    if (InstrumentationUtil.isDisabled(CustomEventsSender::class.java)) {
                        return
                    }
                    try {
                        // Send errors are logged against the sender and build errors against the
                        // logger, so each failure is reported under its own class.
                        CustomEventsSender.instance.send(CustomEventType.CUSTOM_APP_EVENTS, applicationId, eventList)
                    } catch (throwable: Throwable) {
                        InstrumentationUtil.logError(CustomEventsSender::class.java, throwable)
                    }
                } catch (throwable: Throwable) {
                    InstrumentationUtil.logError(CustomEventsLogger::class.java, throwable)
                }
            }

            28 -> {
                val remote = target as TokenRefresher
                val holder = argument as AccessTokenHolder
                (remote.store as ModelStore).persist(holder, 3)
            }

            else -> {
                val remote = target as PlayerHolder
                val id = argument as String
                // Every registered listener gets the same player instance and id, in the order the
                // listeners are iterated.
                val player = remote.playerRef as VideoPlayer
                player.listeners.forEach { it.onVideoEvent(player.instance, id) }
            }
        }
    }
}
