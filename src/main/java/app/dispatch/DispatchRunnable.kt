/*
 * Bundles many small callbacks into one Runnable, with an integer opcode choosing which one runs
 * when run() is called. Each branch casts receiver and payload to the types that opcode expects
 * and then acts on them: it schedules startup work, applies playback-info updates to a session,
 * delivers player messages and events, releases audio tracks, swaps video surfaces, feeds list
 * adapters, and refreshes fragments and dialogs. Instances hold no state beyond the three
 * constructor values, so a branch touches only the objects passed in plus app-wide singletons such
 * as SpacesChatsApp.instance and AudioTrackPool.
 */
package app.dispatch

import android.content.Context
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.ListenerEventSender
import android.util.Log
import android.view.Surface
import android.view.ViewGroup
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.attach.BitmapLoadCallback
import app.attach.StartupTask
import app.chat.async.BaseSyncController
import app.chat.async.ContactListLoader
import app.chat.async.IdMatchFilter
import app.chat.async.SyncContactsController
import app.chat.moderation.MessageMenuView
import app.chat.moderation.ViewHolderPresenter
import app.chat.ui.AdultConfirmDialog
import app.chat.ui.PictureFragment
import app.chat.ui.ProfileHeaderFragment
import app.chat.ui.RemarkDetailFragment
import app.chat.ui.ReplyReasonDialog
import app.core2.SessionHolder
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.FileFragment
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.remark.RemarkInfoModel
import com.alladex.app.cyrinex.views.ActionBarView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import pl.droidsonroids.gif.GifDrawable
import java.io.IOException
import java.util.Date
import java.util.Random
import kotlin.math.max
import app.io.ByteSource
import app.sync.Releasable
import app.player.ChatServiceHolder
import app.player.ChatSession
import app.player.ExoPlaybackException
import app.player.EventRunnable
import app.player.MessageDeliveryTask
import app.player.MediaFormat
import app.player.PeriodHolder
import app.player.PlaybackInfoUpdate
import app.player.PlayerStateCallback
import app.player.PlaylistTimeline
import app.player.Timeline
import app.source.CounterSink
import app.analytics.EventRunnableTask
import app.util.Assertions
import app.util.DataSourceReader
import app.media2.AudioTrackPool
import app.codec.ChatListener
import app.surface.VideoSurfaceHolder
import androidx.core.view.ViewCompat
import app.media.MediaLoader
import actionbar.ActionBarInfoSource
import app.util.BundleUtils
import pairs.KeyValuePair
import com.alladex.app.cyrinex.models.base.SortedModel

/**
 * The opcode picks the branch, and each branch casts receiver and payload to fixed types, so a
 * mismatched pairing throws ClassCastException inside run(). Any opcode not listed, including
 * negative ones, falls to the else branch and is treated as a RemarkDetailFragment update.
 */
class DispatchRunnable(
    val receiver: Any,
    val opcode: Int,
    val payload: Any?,
) : Runnable {

    /**
     * Does all its work synchronously on whatever thread runs it. Only opcode 0 schedules further
     * work.
     */
    override fun run() {
        when (opcode) {
            // On API 28 and later the main-looper Handler is created asynchronous, and on older
            // versions it is a plain Handler. Either way the task runs on the main thread.
            0     -> { val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            Handler.createAsync(Looper.getMainLooper())
                        else
                            Handler(Looper.getMainLooper())

                        // The delay is 5000 plus a random value in 0..999, so the StartupTask runs
                        // between 5000 and 5999 ms later. The payload must be a Context.
                        handler.postDelayed(
                            StartupTask(payload as Context, 5),
                            (5000 + Random().nextInt(max(1000, 1))).toLong(),
                        ) }

            // Applies a PlaybackInfoUpdate to the session. Counters and flags are merged on every
            // call, but the new playback info is published only once all pending operations have
            // been acknowledged.
            1     -> { receiver as ChatSession
                        val update   = payload as PlaybackInfoUpdate
                        // Subtracts the acknowledged operations from the outstanding count. For
                        // example, 3 pending with ackCount 1 leaves 2, and the rest of the update
                        // is held back.
                        val pendingOps = receiver.pendingOps - update.ackCount
                        receiver.pendingOps = pendingOps
                        // The playback state is remembered and marked pending, so it is reported
                        // later even if this call does not reach zero pending operations.
                        if (update.hasPlaybackState) {
                            receiver.playbackState = update.playbackState
                            receiver.hasPendingUpdate = true
                        }
                        if (update.hasShuffleUpdate) {
                            receiver.shuffleEnabled = update.shuffleEnabled
                        }
                        // Only here, with nothing outstanding, is the timeline and position state
                        // rebuilt and passed to updatePlaybackInfo.
                        if (pendingOps == 0) {
                            val info       = update.info
                            val timeline   = info.timeline
                            val oldIsEmpty = receiver.playbackInfo.timeline.isEmpty()
                            val newIsEmpty = timeline.isEmpty()

                            // When a non-empty timeline becomes empty, the current window index
                            // resets to -1 and the position to 0.
                            if (!oldIsEmpty && newIsEmpty) {
                                receiver.currentWindowIndex = -1
                                receiver.currentWindowPositionUs = 0L
                            }

                            // Each child timeline of the playlist is handed to the period holder
                            // at the same index. This requires the two lists to be the same
                            // length.
                            if (!newIsEmpty) {
                                val children = (timeline as PlaylistTimeline).children
                                // A mismatch between child count and holder count fails this check
                                // before any holder is changed.
                                Assertions.checkArgument(children.size == receiver.periodHolders.size)
                                for (i in children.indices) {
                                    (receiver.periodHolders[i] as PeriodHolder).timeline = children[i] as Timeline
                                }
                            }

                            // This sentinel remains the discontinuity start unless a position
                            // discontinuity is detected below.
                            var discontinuityStartPositionUs = -9223372036854775807L
                            var positionDiscontinuity = false
                            // A discontinuity is only considered when a playback state change is
                            // pending. It is reported if the period id or the start position
                            // differs from the current playback info.
                            if (receiver.hasPendingUpdate) {
                                positionDiscontinuity = info.periodId != receiver.playbackInfo.periodId
                                        || info.startPositionUs != receiver.playbackInfo.positionUs
                                if (positionDiscontinuity) {
                                    // For a non-ad period in a non-empty timeline, the start is
                                    // the info start plus the period's position in its window.
                                    // Otherwise it is the info start alone.
                                    discontinuityStartPositionUs = if (!newIsEmpty && !info.periodId.isAd) {
                                        // The session's reusable period object is filled in by
                                        // getPeriodByUid and then read. Example: startPositionUs
                                        // 1_000_000 with positionInWindowUs 500_000 gives
                                        // 1_500_000.
                                        val period = receiver.periodWindow
                                        timeline.getPeriodByUid(info.periodId.periodUid, period)
                                        info.startPositionUs + period.positionInWindowUs
                                    } else {
                                        info.startPositionUs
                                    }
                                }
                            }

                            // The pending flag is cleared before publishing, so the next update
                            // starts fresh. Reason 1 and the -1 and false arguments are passed
                            // unchanged on every call.
                            receiver.hasPendingUpdate = false
                            receiver.updatePlaybackInfo(
                                info, 1,
                                receiver.shuffleEnabled,
                                positionDiscontinuity,
                                receiver.playbackState,
                                discontinuityStartPositionUs,
                                -1,
                                false,
                            )
                        } }

            // Delivers a queued message to its target.
            2     -> { val task = payload as MessageDeliveryTask
                        try {
                            synchronized(task) {}
                            try {
                                task.target.handleMessage(task.messageType, task.messageData)
                            } finally {
                                // markDone(true) runs in finally, so the task is marked done even
                                // when handleMessage throws.
                                task.markDone(true)
                            }
                        } catch (e: ExoPlaybackException) {
                            // A playback exception from the handler is logged, then rethrown
                            // wrapped in a RuntimeException.
                            Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                            throw RuntimeException(e)
                        } }

            // Reads how much data the reader has available and passes that count to the sink.
            3     -> { val available = (receiver as DataSourceReader).readAvailable()
                        (payload as CounterSink).accept(available) }

            // Sends a string-bearing event through the session's dispatcher with event code 1012.
            4     -> { receiver as SessionHolder
                        val svc       = receiver.listener as ChatServiceHolder
                        val dispatcher = svc.session.eventDispatcher
                        // The same timestamp is used both for the dispatch and inside the
                        // EventRunnable, so the two always agree.
                        val now        = dispatcher.currentEventTime()
                        val msg        = payload as String
                        dispatcher.sendEvent(
                            now,
                            1012,
                            EventRunnable(now, msg, 24),
                        ) }

            // Releases an AudioTrack and returns its slot to the shared pool.
            5     -> { receiver as AudioTrack
                        val releasable = payload as Releasable
                        // Flushing and releasing run in try, so the releasable and the pool count
                        // are handled in finally even if either step throws.
                        try {
                            receiver.flush()
                            receiver.release()
                        } finally {
                            releasable.release()
                            // Under the pool lock, the open-track count is decremented. When it
                            // reaches 0, the release executor is shut down and set to null. The !!
                            // requires the executor to exist at that moment.
                            synchronized(AudioTrackPool.lock) {
                                AudioTrackPool.openTrackCount--
                                if (AudioTrackPool.openTrackCount == 0) {
                                    AudioTrackPool.releaseExecutor!!.shutdown()
                                    AudioTrackPool.releaseExecutor = null
                                }
                            }
                        } }

            // Wraps the ChatListener in a PlayerStateCallback and dispatches it to the session's
            // listeners with code 25.
            6     -> { receiver as ListenerEventSender
                        val svc     = receiver.listener as ChatServiceHolder
                        val session = svc.session
                        session.listeners.dispatch(25, PlayerStateCallback(payload as ChatListener)) }

            // Works like opcode 4 but uses event code 1019 and an EventRunnableTask of kind 11.
            7     -> { receiver as ListenerEventSender
                        val svc       = receiver.listener as ChatServiceHolder
                        val dispatcher = svc.session.eventDispatcher
                        val now        = dispatcher.currentEventTime()
                        val msg        = payload as String
                        dispatcher.sendEvent(
                            now,
                            1019,
                            EventRunnableTask(now, msg, 11),
                        ) }

            // Reports an Exception rather than a string, with event code 1030 and kind 21. The
            // time is taken once and shared by the dispatch and the task.
            8     -> { receiver as ListenerEventSender
                        val svc       = receiver.listener as ChatServiceHolder
                        val dispatcher = svc.session.eventDispatcher
                        val now        = dispatcher.currentEventTime()
                        val msg        = payload as Exception
                        dispatcher.sendEvent(
                            now,
                            1030,
                            EventRunnableTask(now, msg, 21),
                        ) }

            // Merges a new message's contact into the loader's adapter: an existing contact is
            // updated, and an unknown one is laid out and queued.
            9     -> { receiver as MessageModel
                        val syncer  = payload as ContactListLoader
                        val peer    = receiver.contact
                        // With no contact on the message, only an error is logged and the adapter
                        // is untouched.
                        if (peer == null) {
                            Log.e("ContactsController", "addNewMessage: peer == null")
                        } else {
                            val peerId    = peer.outerId
                            val adapter   = syncer.adapter
                            val model     = adapter.dataStore.findById(peerId) as ContactModel?
                            if (model != null) {
                                // Update existing contact
                                val idx = adapter.indexOfModel(model)
                                // Counters, time and last message are updated only when the model is still in
                                // the adapter. A model found in the store but not in the adapter
                                // is left unchanged.
                                if (idx > -1) {
                                    // Wall-clock milliseconds are converted to whole seconds, for
                                    // example 12_345 ms becomes 12, and the app's cached time
                                    // value is then subtracted.
                                    val nowSecs = (Date().time / 1000).toInt()
                                    model.mtime = nowSecs - SpacesChatsApp.instance!!.getCachedTime()
                                    model.newCnt = peer.newCnt
                                    model.outCnt = peer.outCnt
                                    model.inCnt  = peer.inCnt
                                    model.lastMessage = peer.lastMessage
                                    adapter.updateAt(idx, model) // the row shows the change
                                }
                            } else {
                                // Add new contact
                                peer.generateLayout()
                                // A contact not found in the store is laid out before it is
                                // queued, so the loader receives a ready-to-display item.
                                syncer.enqueueItem(peer)
                            }
                            // Logged for both the update path and the new-contact path.
                            Log.d("ContactsController", "addNewMessage: id=" + receiver.outerId + ";")
                        } }

            // Hands a loaded page of models to the controller.
            10    -> { (receiver as BaseSyncController).onItemsLoaded(payload as List<SortedModel>) }

            // Records whether loading failed and updates the adapter's bottom container to match.
            11    -> { val syncer  = receiver as BaseSyncController
                        val adapter = syncer.adapter
                        val error   = payload as Exception?
                        val hasError = error != null
                        // A null error clears the flag and the failed state. A non-null error sets
                        // both.
                        adapter.pendingFlag = hasError
                        adapter.updateBottomContainer(hasError)
                        if (error != null) {
                            val container = adapter.bottomContainer
                            // A snackbar is shown only when the bottom container exists. It uses
                            // the error message, or the exception's text when the message is null.
                            container?.let { SpacesChatsApp.instance!!.showSnackbar(it, error.message ?: error.toString()) }
                        } }

            // Upserts the received models and then clears both the refreshing and fetching flags,
            // so another load can start.
            12    -> { val syncer  = receiver as BaseSyncController
                        syncer.adapter.upsertAll(payload as Collection<SortedModel>)
                        syncer.refreshing = false
                        syncer.fetching   = false }

            // Models matched by a filter built from the incoming list are removed, and then the
            // whole list is upserted. The full data-set notification redraws every row.
            13    -> { val syncer  = receiver as SyncContactsController
                        val items = payload as List<SortedModel>
                        val adapter = syncer.adapter
                        adapter.removeModelsWhere(IdMatchFilter(2, items))
                        adapter.upsertAll(items)
                        adapter.notifyDataSetChanged() }

            // Shows a hint text in a header row at position 0.
            14    -> { val syncer  = receiver as SyncContactsController
                        val text    = payload as CharSequence
                        var tv      = syncer.hintView
                        val adapter = syncer.adapter
                        // The hint TextView is created only once and stored on the controller, so
                        // later calls just change its text.
                        if (tv == null) {
                            tv = TextView(SpacesChatsApp.instance!!).apply {
                                syncer.hintView = this
                                // The view takes the full width and only the height its text
                                // needs.
                                layoutParams = ViewGroup.LayoutParams(-1, -2)
                                gravity = android.view.Gravity.CENTER
                                setTextColor(SpacesChatsApp.resHelper.getColor(2131099886))
                            }
                            // The header is added only when the view is created, so repeated calls
                            // never add a second copy.
                            adapter.addHeaderAt(tv, 0)
                        }
                        tv!!.text = text
                        // Refreshes the single header item at position 0 so the new text is
                        // displayed.
                        adapter.observable.notifyItemRangeChanged(0, 1) }

            // Opens a private chat screen for the answer.
            15    -> { receiver as ChatMessageModel
                        val answerModel = payload as ChatAnswerModel
                        val app      = SpacesChatsApp.instance!!
                        val callback = app.currentCallback
                        val nav      = callback?.navController
                        // Navigation happens only when the app has a current callback with a
                        // navigation controller; otherwise the call does nothing.
                        if (nav != null) {
                            val args = BundleUtils.bundleOf(
                                KeyValuePair("room_id", receiver.roomId),
                                KeyValuePair("model",   answerModel),
                                KeyValuePair("name",    answerModel.roomName),
                                KeyValuePair("private", true),
                            )
                            nav.navigate(2131361879, args, null)
                        } }

            // Shows the given string as the complaint field's error.
            16    -> { (receiver as MessageMenuView).complainModer.setError(payload as String) }

            // Resets the image to the shared placeholder and hides the button.
            17    -> { receiver as ViewHolderPresenter
                        receiver.imageView.setImageDrawable(ViewHolderPresenter.placeholderDrawable)
                        (payload as ButtonView).visibility = View.GONE }

            // Replaces the video surface with one built on the new texture.
            18    -> { val holder    = receiver as VideoSurfaceHolder
                        val oldTex    = holder.surfaceTexture
                        val oldSurf   = holder.surface
                        val newTex    = payload as SurfaceTexture
                        val newSurf   = Surface(newTex)
                        holder.surfaceTexture = newTex
                        holder.surface        = newSurf
                        // Every listener's session is switched to the new surface before the old
                        // texture and surface are released, so no session keeps using a released
                        // surface.
                        for (svc in holder.listeners)
                            svc.session.setVideoSurface(newSurf)
                        oldTex?.release()
                        oldSurf?.release() }

            // Creates a loader for the given format and registers it.
            19    -> { val loader = receiver as MediaLoader
                        val reg    = loader.registry!!
                        // Nothing is created when the registry has no active users or this loader
                        // was already released. The registry itself must be non-null.
                        if (reg.activeCount != 0 && !loader.released) {
                            val loaderObj = reg.createLoader(reg.looper!!, loader.trackId, payload as MediaFormat, false)
                            loader.handle = loaderObj
                            reg.loaders.add(loader)
                        } }

            20    -> { receiver as ProfileHeaderFragment
                        // The callback is stored as the avatar's tag before loading starts. If
                        // there is no avatar view, no bitmap is requested.
                        val callback = BitmapLoadCallback(2, receiver)
                        receiver.avatar?.apply {
                            tag = callback
                            SpacesChatsApp.resHelper.loadBitmapWithListener(payload as String, callback)
                        } }

            // Runs the confirm action, if one is set, and then dismisses the dialog in either
            // case.
            21    -> { val dialog = receiver as AdultConfirmDialog
                        val iface  = payload as DialogInterface
                        dialog.confirmAction?.run()
                        iface.dismiss() }

            // Sets the title text and makes it visible. Both steps are skipped when the title view
            // is null.
            22    -> { val dialog = receiver as ReplyReasonDialog
                        val msg    = payload as String
                        dialog.titleView?.text = msg
                        dialog.titleView?.visibility = View.VISIBLE }

            // Stores the page, shows it in the page view if present, and stops the refresh
            // spinner.
            23    -> { val frag = receiver as FileFragment
                        val filePage = payload as FilePageModel
                        frag.filePage = filePage
                        frag.filePageView?.setModel(filePage)
                        (frag.refreshLayoutRef.get()!! as SwipyRefreshLayout).setRefreshing(false) }

            24    -> { val frag = receiver as PictureFragment
                        val bottomBar = payload as ActionBarView
                        // Insets are applied only while the fragment is added. Missing root insets
                        // give a bottom inset of 0.
                        if (frag.isAdded) {
                            val insets = ViewCompat.getRootWindowInsets(bottomBar)
                            val bottomInset = if (insets != null) insets.getInsets(2).bottom else 0
                            bottomBar.layoutParams = frag.createBottomParams(bottomInset)
                        } }

            25    -> { val frag = receiver as PictureFragment
                        val topBar = payload as TextView
                        // Sizes the top text view to the height of the top inset. If the fragment
                        // is detached or no root insets are available, nothing changes.
                        if (frag.isAdded) {
                            val insets = ViewCompat.getRootWindowInsets(topBar)
                            if (insets != null) {
                                frag.topTextView?.apply {
                                    val topInset = insets.getInsets(1).top
                                    val lp = RelativeLayout.LayoutParams(-1, topInset)
                                    lp.addRule(10)
                                    layoutParams = lp
                                }
                            }
                        } }

            // Decodes the bytes as a GIF and shows it in the GIF view.
            26    -> { val byteSource = payload as ByteSource
                        val frag = receiver as PictureFragment
                        try {
                            val gif = GifDrawable(byteSource.asByteBuffer())
                            frag.gifDrawable = gif
                            frag.gifView?.setImageDrawable(gif)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The main image and progress bar are hidden whether or not decoding
                        // succeeded.
                        frag.mainImage?.visibility = View.GONE
                        frag.progressBar?.visibility = View.GONE }

            // Passes the drawable to the fragment's showDrawable.
            27    -> { receiver as PictureFragment
                        val drawable = payload as Drawable
                        receiver.showDrawable(drawable) }

            // Builds action-bar info from the bundle. This is skipped when the action bar view is
            // null.
            28    -> { val frag = receiver as PictureFragment
                        val bundle = payload as Bundle
                        frag.actionBarView?.setInfo(ActionBarInfoSource(bundle)) }

            else  -> { val frag = receiver as RemarkDetailFragment
                        // Shows the remark time and then refreshes the status, the delete time and
                        // the edit links, in that order.
                        val remark = payload as RemarkInfoModel
                        frag.timeView?.text = remark.remarkTime
                        frag.updateStatus()
                        frag.updateDeleteTime()
                        frag.refreshEditLinks() }
        }
    }
}
