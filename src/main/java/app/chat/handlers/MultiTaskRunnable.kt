package app.chat.handlers

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import androidx.work.impl.WorkDatabase
import app.chat.async.BaseSyncController
import app.chat.async.MessageListLoader
import app.chat.async.PagedRequest
import app.chat.async.ResultList
import app.chat.async.SendMessageTask
import app.chat.format.LastDigitsView
import app.contacts.MultiClickListener
import app.drm.SessionRef
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.views.EmojiView
import crashshield.CrashGuard
import eventstore.EventStore
import kotlin.jvm.internal.Ref
import mlmodels.ModelPredictor
import mlmodels.ModelTask
import org.json.JSONObject
import playback.PlaybackDispatcher
import playback.PlaybackTarget
import playback.ResultPayload
import records.WorkId
import sdkcore.SdkContext
import sdkutils.SdkUtility
import suggestions.ClickPredictor
import suggestions.FeatureExtractor
import suggestions.PredictionCache
import app.core.DispatchRunnable as QueuedTask
import transport.EventDestination
import transport.PendingEvent
import transportcallbacks.ScheduleCallback
import transportcore.DecoratingBackend
import transportscheduler.EventScheduler
import transportscheduler.PersistEventTask
import workconfig.WorkConfiguration
import workscheduling.WorkScheduler
import workscheduling.WorkSchedulers
import java.util.Locale

/**
 * One Runnable for several tasks; action selects the branch and fixes how payload, target,
 * callback and extra are cast. A wrong argument type only fails, with ClassCastException, when
 * run.
 */
class MultiTaskRunnable(
    val payload: Any?,
    val target: Any?,
    val callback: Any?,
    val extra: Any?,
    val action: Int
) : Runnable {

    /**
     * Send-message form with action 3: onFailure is stored in payload and onSuccess in extra,
     * which is where branch 3 reads them.
     */
    constructor(
        message: MessageModel,
        loader: MessageListLoader,
        onSuccess: ((Any?) -> Any?)?,
        onFailure: ((Any?, Any?) -> Any?)?
    ) : this(onFailure, message, loader, onSuccess, 3)

    override fun run() {
        when (action) {
            8 -> {
                val signature = (this.payload as SessionRef).id
                val model = this.target as PlaybackDispatcher
                model.dispatch(signature, this.callback as ResultPayload, this.extra as PlaybackTarget)
            }
            1 -> {
                val pendingRequest = this.target as EventDestination
                val timeout = this.callback as ScheduleCallback
                val method = this.extra as PendingEvent
                val scheduler = this.payload as EventScheduler
                val logger = EventScheduler.LOGGER
                // Failures reach onScheduled with the exception; an unregistered backend is
                // reported as IllegalArgumentException instead of being thrown.
                try {
                    val backend = scheduler.backendRegistry.get(pendingRequest.backendName)
                    if (backend == null) {
                        val message = "Transport backend '" + pendingRequest.backendName + "' is not registered"
                        logger.warning(message)
                        timeout.onScheduled(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as DecoratingBackend).decorate(method)
                        val guard = scheduler.storeGuard
                        // The decorated event is persisted inside the store's critical section
                        // before success is reported with null.
                        val task = PersistEventTask(scheduler, pendingRequest, decorated, 0)
                        (guard as EventStore).runCriticalSection(task)
                        timeout.onScheduled(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    timeout.onScheduled(e)
                }
            }
            7 -> {
                val modelJson = this.payload as JSONObject
                val eventName = this.target as String
                val instance = this.callback as ClickPredictor
                val contextId = this.extra as String
                // Skipped entirely once CrashGuard has marked ClickPredictor as crashing;
                // Exceptions end the branch without a result, other Throwables go to CrashGuard.
                if (!CrashGuard.isObjectCrashing(ClickPredictor::class.java)) {
                    try {
                        try {
                            val platform = SdkUtility.getAppName(SdkContext.getApplicationContext())
                            // The platform name is lowercased with the default locale before it is
                            // used to build features.
                            val platformLower = (platform as String).lowercase(Locale.getDefault())
                            val eventModel = FeatureExtractor.getDenseFeatures(platformLower, modelJson)
                            val textFeature = FeatureExtractor.getTextFeature(eventName, instance.screenName, platformLower)
                            // Without dense features no prediction is made and nothing is cached.
                            if (eventModel != null) {
                                val predict = ModelPredictor.predict(
                                    ModelTask.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(eventModel),
                                    arrayOf(textFeature)
                                )
                                if (predict != null) {
                                    val prediction = predict[0]
                                    // Cached for contextId even when the label is "other"; only
                                    // other labels are processed further.
                                    PredictionCache.put(contextId, prediction)
                                    if (prediction != "other") {
                                        FeatureExtractor.processPrediction(prediction, eventName, eventModel)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(ClickPredictor::class.java, e)
                    }
                }
            }
            2 -> {
                val ref = this.payload as Ref.ObjectRef<*>
                val path = this.target as String
                val target = this.callback as EmojiView
                val task = this.extra as TabHost.TabSpec
                val adapter = ref.element
                // The image load is skipped when ref holds no view; the tab is added either way.
                if (adapter != null) {
                    AppUtils.loadImageWithCallback(path, adapter as ImageView)
                }
                target.addTab(task)
            }
            6 -> {
                val schedulers = this.payload as List<WorkScheduler>
                // The work id is cancelled on every scheduler before the same list is scheduled
                // again.
                for (scheduler in schedulers) {
                    scheduler.cancel((this.target as WorkId).workSpecId)
                }
                WorkSchedulers.schedule(this.callback as WorkConfiguration, this.extra as WorkDatabase, schedulers)
            }
            5 -> {
                val fragment = this.payload as FriendsFragment
                val topLinks = this.target as ArrayList<*>
                val bottomLinks = this.callback as ArrayList<*>
                val friendWidget = this.extra as UserListItemModel
                // Each adapter and loader call is skipped on its own when that member is null.
                fragment.listAdapter?.setTopLinks(topLinks)
                fragment.listAdapter?.setBottomLinks(bottomLinks)
                fragment.loader?.enqueueItem(friendWidget)
            }
            4 -> {
                val loader = this.payload as BaseSyncController
                val items = this.target as ResultList
                val outdated = this.callback as Set<*>
                val loadParam = this.extra as PagedRequest
                // Items are delivered first; outdated entries trigger task 14 on the work handler
                // only when non-empty, and task 15 is always posted to the result handler.
                loader.onItemsLoaded(items)
                if (!outdated.isEmpty()) {
                    loader.workHandler.post(QueuedTask(loader, loadParam, outdated, 14))
                }
                loader.resultHandler.post(QueuedTask(items, loadParam, loader, 15))
            }
            3 -> {
                val chatMessage = this.target as MessageModel
                val loader = this.callback as MessageListLoader
                if (chatMessage.isHasAttachments) {
                    // Bad attachments are dropped before the message is marked as sending.
                    chatMessage.removeBadAttaches()
                }
                // Throws when the message has no contact.
                val contact = chatMessage.getContact()!!
                chatMessage.setSending(true)
                chatMessage.setError(false)
                chatMessage.registerUserHashCode()
                // Messages to external or synced contacts are marked read.
                if (contact.isExternal || contact.isSync) {
                    chatMessage.setUnread(false)
                }
                // The address is trimmed, so a whitespace-only address counts as empty; the
                // message is queued only with a non-blank address or a non-null receivers value.
                val text = contact.textAddr?.trim()
                if (!TextUtils.isEmpty(text) || contact.receivers != null) {
                    // Inserted as pending before SendMessageTask is posted, so it is already in
                    // the list when the task runs.
                    loader.insertPendingMessage(chatMessage)
                    val task = SendMessageTask(
                        chatMessage,
                        contact,
                        text,
                        loader,
                        this.extra as ((Any?) -> Any?)?,
                        this.payload as ((Any?, Any?) -> Any?)?
                    )
                    loader.handler.post(task)
                }
            }
            0 -> {
                // The answer callback receives the room id and answer; the view is re-enabled
                // afterwards even when the callback is null.
                val model = this.target as ChatMessageModel
                val answerModel = this.callback as ChatAnswerModel
                (this.payload as ((Any?, Any?) -> Any?)?)?.invoke(model.roomId, answerModel)
                (this.extra as View).isEnabled = true
            }
            else -> {
                val activity = this.payload as MediaViewerActivity
                val phone = this.target as String
                val ticketsUrl = this.callback as String
                val onSuccess = this.extra as (Any?) -> Any?
                if (!activity.lastDigitsShown) {
                    LastDigitsView(activity, phone, ticketsUrl).apply {
                        button.setOnClickListener(MultiClickListener(onSuccess, 6, this))
                        activity.pendingTask = this
                        activity.topContainer?.addView(this)
                        activity.lastDigitsShown = true
                    }
                }
            }
        }
    }
}
