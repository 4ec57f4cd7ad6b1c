/*
 * Routes calls from many callback interfaces through one class whose integer `i` picks the branch
 * to run and whose `obj` holds the target that branch casts to. One group of branches manages a
 * local event database: it expires old rows after recording them as dropped, reads and clears the
 * dropped-event counts, and queues pending work. Other branches copy player and frame data into
 * listeners or builders, finish task callbacks, turn a message-service response bundle into a
 * token or an exception, and scale timestamps. The `i` given to a constructor has to match the
 * interface the instance is then used through, because each branch casts `obj` with no type check.
 */
package app.core

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import app.actions.Action
import app.actions.ActionSet
import app.analytics.EventBuilder
import app.analytics.EventTime
import app.chat.ui.VideoPlayerFragment
import app.checks.Checks
import app.codec.Settings2
import app.collect.MetricsCollector
import app.cookies.CookieEntry
import app.cues.CueBatch
import app.decoder.FrameCounters
import app.listeners.ValueListener
import app.loading.PendingResult
import app.loading.ResultValue
import app.logging.EncoderHolder
import app.mapping.ValueMapper
import app.mediacodec.CodecInfo
import app.mediacodec.CodecScorer
import app.mediacodec.CodecUtil
import app.messaging.AnnotationVisitorSlot
import app.messaging.NotificationHelper
import app.messaging.PendingResultHolder
import app.metrics.DropReason
import app.metrics.MetricsReport
import app.payload.Payload
import app.payload.PayloadHandler
import app.persist.PersistCallback
import app.player.ChatServiceHolder
import app.player.MediaFormat
import app.player.PageSelectedCallback
import app.player.PlayerInfo
import app.player.SourceInfo
import app.playerutil.ListenerEvent
import app.playerutil.PlayerLog
import app.playerutil.PlayerUtil
import app.reports.Logger
import app.result.ResultCallback
import app.session.SessionEvent
import app.session.SessionEventEncoder
import app.sink.EventSink
import app.store.RequestQueue
import app.store.StoreFunction
import app.stream.TimestampScaler
import app.stream.VideoFrameInfo
import app.sync.DbTask
import app.tasks.ResultTask
import app.tasks.TaskContinuation
import app.tasks.TaskExecutionException
import app.tasks.TaskListener
import app.transport.EventContext
import app.upload.PendingWorkScheduler
import app.upload.RequestSender
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as ViewCompatInfo
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture

class DispatchAdapter : TaskContinuation, ResultCallback, DbTask, StoreFunction, ListenerEvent, ValueMapper, InsetsListener,
    TimestampScaler, PersistCallback, ValueListener, TaskListener, CodecScorer, EventSink {
    /**
     * Selects which branch `apply`, `runDbTask`, `invoke`, `getTaskResult` and `onTaskComplete`
     * take.
     */
    @JvmField
    val i: Int
    /**
     * Branch target; its runtime type depends on `i` and the method called, and a mismatch fails
     * with a ClassCastException.
     */
    @JvmField
    val obj: Any?
    constructor(i: Int, obj: Any?) {
        this.i = i
        this.obj = obj
    }
    /**
     * Gives 1 when the codec's MIME type equals the format's MIME type or its alternative MIME
     * type and the codec reports the format as supported, and 0 otherwise.
     */
    override fun matches(obj: Any?) : Int {
        val codecInfo = obj as CodecInfo
        val mediaFormat = this.obj as MediaFormat
        val formatMimeType = mediaFormat.mimeType
        val codecMimeType = codecInfo.mimeType
        val mismatch = codecMimeType != formatMimeType && codecMimeType != CodecUtil.getAlternativeMimeType(mediaFormat)
        return if (mismatch || !codecInfo.isFormatSupported(mediaFormat, false)) 0 else 1
    }
    override fun apply(obj: Any?): Any? {
        when (i) {
            23 -> {
                val payload = obj as Payload?
                this.obj as PayloadHandler
                return payload
            }
            // Used as the cursor visitor in `runDbTask` branch 5; each row is one transport group
            // from the count query.
            8 -> {
                val cursor = obj as Cursor
                val eventStore = this.obj as RequestQueue
                while (cursor.moveToNext()) {
                    // Column 0 is the group's COUNT(*) and column 1 its transport_name, so every
                    // older-than-cutoff group is recorded once with its count.
                    val long = cursor.getInt(0)
                    val string = cursor.getString(1)
                    eventStore.recordDroppedEvents(long, DropReason.MESSAGE_TOO_OLD, string)
                }
                return null
            } else -> {
                val sessionEvent = obj as SessionEvent?
                this.obj as EncoderHolder
                val str: String = SessionEventEncoder.ENCODER.encode(sessionEvent)
                Log.d("EventGDTLogger", "Session Event: $str")
                return str.toByteArray(Charsets.UTF_8)
            }
        }
    }
    /**
     * Converts microseconds to units of `timeBase` per second and clamps to the last valid index,
     * e.g. l=1,500,000 with timeBase=1000 gives 1500, and with maxUnits=1000 that becomes 999.
     */
    override fun scaleTimestamp(l: Long): Long {
        val videoFrameInfo = obj as VideoFrameInfo
        // Multiplies before dividing so fractions of a second are kept; negative results clamp to
        // 0.
        return PlayerUtil.clamp(l * videoFrameInfo.timeBase / 1000000L, 0L, videoFrameInfo.maxUnits - 1L)
    }
    override fun runDbTask() : Any? {
        when (i) {
            5 -> {
                val eventStore = obj as RequestQueue
                // Cutoff is now minus the cleanup age, e.g. time 10,000 with cleanUpAge 3,000
                // removes rows stamped below 7,000.
                val time = eventStore.clock.getTime() - eventStore.config.cleanUpAge
                val database = eventStore.getDatabase()
                database.beginTransaction()
                try {
                    val strings: Array<String?> = arrayOf(time.toString())
                    // Counts must be read and recorded as dropped before the delete below removes
                    // the same rows, and both run in one transaction.
                    RequestQueue.withCursor(
                        database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            strings
                        ),
                        DispatchAdapter(8, eventStore)
                    )
                    val deleted = database.delete("events", "timestamp_ms < ?", strings)
                    database.setTransactionSuccessful()
                    // Returns the number of deleted event rows.
                    return deleted
                } finally {
                    database.endTransaction()
                }
            }
            6 -> {
                val eventStore2 = (obj as RequestSender).eventStore as RequestQueue
                val database = eventStore2.getDatabase()
                database.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction, so neither change is kept without the other.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore2.clock.getTime()
                    ).execute()
                    database.setTransactionSuccessful()
                    return null
                } finally {
                    database.endTransaction()
                }
            }
            4 -> {
                val eventStore3 = obj as RequestQueue
                val q = AnnotationVisitorSlot(2)
                val hashMap = HashMap<Any?, Any?>()
                val database = eventStore3.getDatabase()
                database.beginTransaction()
                try {
                    // The collector turns each dropped-count row into the returned report, using
                    // the map and slot passed here.
                    val report = RequestQueue.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            Array<String?>(0) { "" }
                        ),
                        MetricsCollector(eventStore3, hashMap, q, 3)
                    ) as MetricsReport?
                    database.setTransactionSuccessful()
                    return report
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                val pendingWork = obj as PendingWorkScheduler
                // Each context returned by the query is scheduled with the arguments 1 and false.
                for (eventContext in (pendingWork.eventStore as RequestQueue).queryContexts(Action(9)) as Iterable<EventContext>) {
                    pendingWork.workScheduler.schedule(eventContext, 1, false)
                }
                return null
            }
        }
    }
    /**
     * At 60 Hz the period is 16,666,666 ns and the release offset is 80% of it, 13,333,332 ns.
     */
    fun updateRefreshRate(display: Display?) {
        val videoFrameReleaseHelper = obj as Settings2
        var n : Long
        if (display != null) {
            videoFrameReleaseHelper.refreshPeriodNs = (1E9 / display.refreshRate).toLong()
            n = videoFrameReleaseHelper.refreshPeriodNs * 80 / 100
        } else {
            PlayerLog.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // With no display, the period and the offset are both set to this same fixed value.
            n = -9223372036854775807L
            videoFrameReleaseHelper.refreshPeriodNs = -9223372036854775807L
        }
        videoFrameReleaseHelper.releaseOffsetNs = n
    }

    /**
     * Only runs when `persist` is true; the entry is handed on, keyed by host, only if both name
     * and value parsed.
     */
    override fun persistIfRequested(persist: Boolean) {
        val str = obj as String?
        if (persist) {
            try {
                val cookieEntry = CookieEntry(str)
                if (cookieEntry.name != null && cookieEntry.value != null) {
                    com.bumptech.glide.c_2.B(cookieEntry.host, cookieEntry.toString())
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Cases 9–12 notify a page callback, 13 and 14 fill event-builder fields, and every other `i`
     * adds frame counts into the builder's running totals.
     */
    override fun invoke(obj: Any?) {
        when (i) {
            9 -> (obj as PageSelectedCallback).onInfoChanged(this.obj as PlayerInfo?)
            10 -> (obj as PageSelectedCallback).onActionSet(this.obj as ActionSet?)
            11 -> (obj as PageSelectedCallback).onInfoChanged((this.obj as ChatServiceHolder).state.playerInfo)
            12 -> (obj as PageSelectedCallback).onCueBatch(this.obj as CueBatch?)
            13 -> {
                val feedbackBuilder = obj as EventBuilder
                feedbackBuilder.loadValue = (this.obj as ResultValue).value
            }
            14 -> (obj as EventBuilder).sourceInfo = this.obj as SourceInfo?
            else -> {
                val feedbackBuilder2 = obj as EventBuilder
                feedbackBuilder2.totalDroppedFrames += (this.obj as FrameCounters).droppedFrames
                feedbackBuilder2.totalRenderedFrames += (this.obj as FrameCounters).renderedFrames.toLong()
            }
        }
    }
    /**
     * Parses the picked attachments with the intent's "code" extra, defaulting to 0, and updates
     * the avatar from the first one unless its outer id is -1.
     */
    override fun onActivityResult(obj: Any?) {
        val intent = obj as Intent?
        val smartTalkControlFragment = this.obj as TalkControlFragment
        if (intent != null) {
            try {
                val list = smartTalkControlFragment.picker().parseResult(
                    intent.getIntExtra("code", 0),
                    intent,
                    smartTalkControlFragment
                ) as ArrayList<AttachModel>
                if (!list.isEmpty() && list[0].getOuterId() != -1) {
                    smartTalkControlFragment.updateAvatar(list[0].getOuterId())
                }
            } finally {
                // Cleared in `finally`, so the pending URI is dropped even when parsing throws.
                smartTalkControlFragment.picker().pendingUri = null
            }
        }
        // Also clears it when the intent is null.
        smartTalkControlFragment.picker().pendingUri = null
    }
    /**
     * Only the loaded value is kept, with `i` fixed at 13, so `invoke` later copies it into the
     * builder's `loadValue`.
     */
    constructor(eventTime: EventTime?, p: PendingResult?, s: ResultValue?, e: IOException?, flag: Boolean) {
        i = 13
        obj = s
    }

    /**
     * The event time is not stored.
     */
    constructor(eventTime: EventTime?, o: Any?, i: Int) {
        this.i = i
        this.obj = o
    }

    override fun getTaskResult(task: ResultTask) : Any? {
        when (i) {
            1 -> {
                (obj as CountDownLatch).countDown()
                return null
            } 0 -> {
                obj as AnnotationLoader
                // On success the report's file is deleted and true is returned; a failed delete is
                // only logged, and an unsuccessful task gives false.
                if (task.isSuccessful()) {
                    val queuedReport = task.getResult() as QueuedReport
                    val logger = Logger.logger
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + queuedReport.reportId)
                    val file = queuedReport.file
                    if (file.delete()) {
                        logger.debug("Deleted report file: " + file.getPath())
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + file.getPath(), null)
                    }
                    return true
                }
                Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException())
                return false
            } else -> {
                obj as AnnotationLoader
                val ob: Any?
                synchronized(task.lock) {
                    Checks.checkState("Task is not yet complete", task.completed)
                    if (task.cancelled) {
                        throw CancellationException("Task is already canceled.")
                    }
                    if (IOException::class.java.isInstance(task.failure)) {
                        throw IOException::class.java.cast(task.failure) as Throwable
                    }
                    val failure = task.failure
                    if (failure != null) {
                        throw TaskExecutionException(failure)
                    }
                    ob = task.resultValue
                }
                // Precedence: "registration_id" is returned first, then "unregistered". Otherwise
                // an "error" of "RST" becomes INSTANCE_ID_RESET, any other error string becomes
                // the exception message, and a bundle with none of these gives
                // SERVICE_NOT_AVAILABLE.
                val bundle = ob as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")
                val string = bundle.getString("registration_id")
                return if (string == null) {
                    var string2 = bundle.getString("unregistered")
                    if (string2 == null) {
                        string2 = bundle.getString("error")
                        if ("RST" == string2) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (string2 != null) {
                            throw IOException(string2)
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                    string2
                } else string
            }
        }
    }
    /**
     * Sizes the action bar from the bottom edge of the insets of type 2, only while the fragment
     * is added, and returns the insets as received.
     */
    override fun onApplyWindowInsets(view: View, insets: ViewCompatInfo) : ViewCompatInfo {
        val videoPlayerFragment = this.obj as VideoPlayerFragment
        if (videoPlayerFragment.isAdded) videoPlayerFragment.actionBarView!!.layoutParams = (videoPlayerFragment.createActionBarParams(insets.getInsets(2).bottom))
        return insets
    }
    /**
     * Case 26 completes the holder with null, case 25 handles the intent, and any other `i`
     * cancels the future without interrupting it.
     */
    override fun onTaskComplete(task: ResultTask) {
        when (i) {
            26 -> (obj as PendingResultHolder).completion.setResult(null)
            25 -> NotificationHelper.handleIntent(obj as Intent?)
            else -> (obj as ScheduledFuture<*>).cancel(false)
        }
    }
}
