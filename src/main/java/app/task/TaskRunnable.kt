/*
 * Bundles many unrelated deferred jobs into one Runnable, where the integer kind picks the job and
 * payload and target hold the two objects it works on. Constructors either take kind directly or
 * fix it (3 for an install-referrer query, 15 for a post delivery, 26 for sticker loading) while
 * filling the two fields. run switches on kind and casts both fields to the types that branch
 * expects, so pairing a kind with the wrong objects fails with a ClassCastException. The jobs
 * cover measurement start-up and consent, task listeners and continuations, activity recreation,
 * sticker tabs, typeface callbacks and service binding. Only kind 0 has its own toString.
 */
package app.task

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View

import app.upload.RequestParams as StickersParser

import checks.Require

import com.google.android.gms.internal.measurement.F_2
import com.google.android.gms.internal.measurement.H_2
import com.google.android.gms.internal.measurement.K_2
import com.google.android.gms.internal.measurement.M
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.a0_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.text.StickerCategoryModel
import com.alladex.app.cyrinex.views.EmojiView

import common.MessengerHandle
import common.ToStringBuilder
import common.TriggerCallback
import common.ValueEntry

import compat.LifecycleWatcher
import compat.RecreatorMethods

import consumers.ValueSink

import content.ContextHelper

import eventbus.Holder
import eventbus.PostDispatcher

import events.AppEvent

import fonts.TypefaceCallback

import handlers.EventDispatcher

import ipc.Connection
import ipc.ConnectionTask

import listeners.ApiCallbacks

import measurement.AppIdentity
import measurement.ConsentSettings
import measurement.ConsentStatus
import app.tasks.ConsentType
import measurement.ControllerRunnable
import measurement.ControllerTask
import measurement.DefaultParamsTask
import measurement.DelayedTask
import measurement.DeviceInfo
import measurement.DmaConsent
import measurement.EngineHost
import measurement.Flags
import measurement.InitParams
import measurement.LocalStore
import measurement.MeasurementController
import measurement.MeasurementCore
import measurement.MeasurementEngine
import measurement.MeasurementUtils
import measurement.PrefChangeListener
import measurement.PropertyUpdate
import measurement.ReferrerClient
import measurement.ReferrerConnection
import measurement.ScheduledComponent
import measurement.ScreenInfo
import measurement.ServiceClient
import measurement.ServiceConnectionHandler
import measurement.ServiceTask
import measurement.TriggerUri

import receivers.AppReceiver

import config.AppConfig

import tasks.CompleteListener
import tasks.CompletionEntry
import tasks.ContinuationEntry
import tasks.ExecutionFailure
import tasks.ExecutorHolder
import tasks.FailureListener
import tasks.PendingResult
import tasks.SuccessListener
import tasks.SuccessStep
import tasks.TaskListener

import threads.ThreadCheck

import views.IndicatorLoader

import wrappers.PackageWrappers

import java.util.ArrayList
import java.util.EnumMap
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONException

public class TaskRunnable : Runnable {
    /**
     * Second operand of the job. A branch may overwrite it while running, as the sticker loader
     * does when it stores the parsed category array here.
     */
    var payload: Any? = null
    /**
     * Primary object a branch acts on, such as a listener, controller, host or entry. It is
     * nullable because some branches accept null here, such as kind 7's String? and the default
     * branch's IBinder?.
     */
    var target: Any? = null
    /**
     * Fixed at construction and read by run and toString, so one instance performs the same job
     * every time it runs; kind 2 relies on this when it reposts itself.
     */
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Install-referrer job (kind 3): the service handle becomes payload and the referrer
     * connection becomes target.
     */
    constructor(connection: ReferrerConnection?, service: K_2?, serviceConnection: ServiceConnection?) {
        this.kind = 3
        this.payload = service
        this.target = connection
    }

    /**
     * Kind 15 job: the dispatcher later receives whatever post w() yields from the new S1_2(4,
     * false) object kept in payload.
     */
    constructor(dispatcher: PostDispatcher?) {
        this.kind = 15
        this.target = dispatcher
        this.payload = S1_2(4, false)
    }

    /**
     * Kind 26 sticker loader for the given view; payload starts null and is filled with the
     * category array while the job runs.
     */
    constructor(emojiView: EmojiView?) {
        this.kind = 26
        this.target = emojiView
    }

    /**
     * Note the argument order: payload comes first here, but target comes first in the
     * four-argument constructor below, so swapping calls between them silently exchanges the two
     * roles.
     */
    constructor(payload: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    /**
     * Takes target before payload, and kind comes last rather than in the middle.
     */
    constructor(target: Any?, payload: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    private fun deliverComplete() {
        // Kind 18: runs inside the entry's handle lock, so a listener cleared under that same lock
        // is never called afterwards; a null listener means no delivery at all.
        synchronized((this.target as CompletionEntry).handle) {
            val listener = (this.target as CompletionEntry).listener as CompleteListener?
            if (listener != null) {
                listener.onComplete(this.payload as PendingResult)
            }
        }
    }

    /**
     * Kind 19: uses the same locking as deliverComplete, but passes the payload task's failure to
     * the failure listener.
     */
    private fun deliverFailure() {
        synchronized((this.target as CompletionEntry).handle) {
            val listener = (this.target as CompletionEntry).listener as FailureListener?
            if (listener != null) {
                val exception = (this.payload as PendingResult).failure()
                // Precondition: the job is only meaningful for a task that actually failed; a
                // missing failure is rejected here before the listener is called.
                Require.notNull(exception)
                listener.onFailure(exception)
            }
        }
    }

    private fun deliverSuccess() {
        synchronized((this.target as CompletionEntry).handle) {
            // Kind 20: result() is read only when a success listener is present, so with a null
            // listener the payload task is not touched.
            val listener = (this.target as CompletionEntry).listener as SuccessListener?
            if (listener != null) {
                listener.onSuccess((this.payload as PendingResult).result())
            }
        }
    }

    /**
     * Kind 21 runs the success step on the finished task's result and chains the task it returns
     * back into the same entry. Errors never reach the next task; they complete the entry directly
     * through onFailure or onCanceled.
     */
    private fun continueWithSuccess() {
        val entry = this.target as CompletionEntry
        val next: PendingResult = try {
            (entry.handle as SuccessStep).then((this.payload as PendingResult).result())
        } catch (e: ExecutionFailure) {
            // An ExecutionFailure wrapping an IOException reports the IOException. One whose cause
            // is an Error, or which has no cause, reports the ExecutionFailure itself.
            if (e.cause is Exception) {
                entry.onFailure(e.cause as Exception)
                return
            }
            entry.onFailure(e)
            return
        } catch (e: CancellationException) {
            entry.onCanceled()
            return
        } catch (e: Exception) {
            entry.onFailure(e)
            return
        }
        // On success the entry becomes the next task's success and failure listener on the inline
        // executor, so its callbacks run on whatever thread completes next.
        val executor = ExecutorHolder.inline
        next.addSuccessListener(executor, entry)
        next.addFailureListener(executor, entry)
        // The completion wrapper is enqueued before flushIfComplete is called, so that call sees
        // all three registrations even when next has already finished.
        val wrapper = CompletionEntry(executor, entry as TaskListener)
        next.listeners.enqueue(wrapper)
        next.flushIfComplete()
    }

    /**
     * Kind 22: runs the Callable in target and stores its value on the payload task. Ordinary
     * exceptions are stored as they are. Any other Throwable, such as a StackOverflowError, is
     * wrapped in a RuntimeException, so setFailure always receives an Exception.
     */
    private fun callAndSetResult() {
        val task = this.payload as PendingResult
        try {
            task.setResult((this.target as Callable<*>).call())
        } catch (e: Exception) {
            task.setFailure(e)
        } catch (e: Throwable) {
            task.setFailure(RuntimeException(e))
        }
    }

    /**
     * Kind 25: reflectively stops the activity whose token is target on the activity-thread object
     * in payload. It prefers the variant that also takes a reason string and falls back to the
     * three-argument form when RecreatorMethods holds no such method.
     */
    private fun performStopActivity() {
        val failure = try {
            val method = RecreatorMethods.performStopWithReason
            val token = this.target
            val activityThread = this.payload
            if (method != null) {
                method.invoke(activityThread, token, false, "AppCompat recreation")
                return
            }
            RecreatorMethods.performStop.invoke(activityThread, token, false)
            return
        } catch (e: RuntimeException) {
            e
        } catch (e: Throwable) {
            Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e)
            return
        }
        // The class must be exactly RuntimeException. A plain RuntimeException("Unable to stop
        // activity ...") is rethrown, but an IllegalStateException with the same text, or a
        // RuntimeException with another message or no message, is swallowed.
        val message = failure.message
        // Only the activity's own stop failure is passed on
        if (failure.javaClass == RuntimeException::class.java && message != null
                && message.startsWith("Unable to stop")) {
            throw failure
        }
    }

    /**
     * Kind 26: fills the view's sticker tabs. Cached JSON seeds StickerCategoryModel.categories, a
     * getStickers request is started, and one tab is then built for each category present.
     */
    private fun loadStickers() {
        val emojiView = this.target as EmojiView
        // The app context must already be set; the !! throws a NullPointerException if the job
        // runs before that.
        val context = SpacesChatsApp.appContext!!
        // Mode 0 is Context.MODE_PRIVATE. A missing cache key yields null, which TextUtils.isEmpty
        // treats like an empty string.
        val string = context.getSharedPreferences(AppConfig.PREFS_NAME, 0).getString("stickers_cache", null)
        if (!TextUtils.isEmpty(string)) {
            // Malformed cached JSON is ignored, and the categories field keeps whatever value it
            // had before.
            try {
                StickerCategoryModel.categories = JSONArray(string)
            } catch (unused: JSONException) {
            }
        }
        ApiRequest.statusCodes
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/common"),
                "getStickers", StickersParser())
        request.successHandler = ApiCallbacks.onStickersLoaded
        request.errorHandler = ApiCallbacks.onStickersError
        // When categories already exist, from the cache or an earlier load, the request is flagged
        // to use a cached result.
        if (StickerCategoryModel.categories != null) {
            request.useCachedResult = true
        }
        request.execute()
        // Tabs come from whatever categories holds after execute returns. If it is null, this job
        // adds no tabs and keeps null in payload.
        val categories = StickerCategoryModel.categories
        this.payload = categories
        if (categories == null) {
            return
        }
        val length = categories.length()
        // Each index is parsed on its own. A JSONException for one category skips only that one,
        // and the loop goes on with the next index.
        for (i in 0 until length) {
            try {
                val array = this.payload as JSONArray?
                val jsonObject = array!!.getJSONObject(i)
                val stickerCategoryModel = StickerCategoryModel(jsonObject)
                // Tags are numbered by how many categories were added before. With three already
                // added, the next tab is sticker3. A skipped category does not use up a number.
                val tabSpec = emojiView.newTabSpec("sticker" + emojiView.mStickersCategories.size)
                // The holder object is passed to the IndicatorLoader posted below, so the loader
                // works with the same indicator image created here.
                val indicator = Ref.ObjectRef<Any?>()
                val stickers = stickerCategoryModel.stickers!!
                // For an empty category no indicator view is created, and no indicator loader is
                // posted.
                if (!stickers.isEmpty()) {
                    indicator.element = emojiView.createIndicatorImage()
                    val group = emojiView.createIndicator()
                    group.addView(indicator.element as View)
                    tabSpec.setIndicator(group)
                }
                // Every tab, empty or not, shows the view itself as its content; only the
                // indicator depends on having stickers.
                tabSpec.setContent(emojiView)
                val stickers2 = stickerCategoryModel.stickers!!
                if (!stickers2.isEmpty()) {
                    // The first sticker's path goes to a loader that runs as a separate message on
                    // mHandler, so the indicator image is loaded outside this loop.
                    val path = stickers2.get(0).path
                    emojiView.mHandler.post(IndicatorLoader(indicator, path, emojiView, tabSpec, 2))
                }
                // The model is added only after its tab is configured, which keeps the next tag
                // number in step with the tabs actually built.
                emojiView.mStickersCategories.add(stickerCategoryModel)
                System.gc()
            } catch (unused2: JSONException) {
            }
        }
    }

    public override fun run() {
        // Every branch returns once its work is done. Any kind outside 0 to 28, including negative
        // values, falls to the service-binding branch at else.
        when (this.kind) {
            // Kind 0 handles completion of a trigger-URI registration future. Each failure is
            // reported to the callback and returns before the controller is touched.
            0 -> {
                val callback = this.target as TriggerCallback
                val future = this.payload as Future<*>
                try {
                    // Futures.getDone requires a finished future. Called early it throws
                    // IllegalStateException, and a cancelled future throws CancellationException;
                    // both land in the RuntimeException clause and are reported as failures.
                    com.google.common.util.concurrent.Futures.getDone(future)
                } catch (e: ExecutionException) {
                    callback.onFailure(e.cause)
                    return
                } catch (e: RuntimeException) {
                    callback.onFailure(e)
                    return
                } catch (e: Error) {
                    callback.onFailure(e)
                    return
                }
                val controller = callback.controller as MeasurementController
                controller.checkOnWorker()
                val persist = (controller.owner as MeasurementCore).config.flagEnabled(null, Flags.triggerRegistration)
                val trigger = callback.trigger as TriggerUri
                // With the flag on, the trigger's timestamp is saved under its source and attempts
                // is reset to 1 before the queue resumes. Kind 6 later compares against these
                // saved times to skip triggers already registered. In both paths registering is
                // cleared before processTriggerQueue runs.
                if (persist) {
                    val component = callback.controller as MeasurementController
                    val timestamps = component.prefs().triggerTimestamps()
                    timestamps.put(trigger.source, trigger.timestamp)
                    component.prefs().saveTriggerTimestamps(timestamps)
                    controller.registering = false
                    controller.attempts = 1
                    controller.log().debug.logValue(trigger.uri, "Successfully registered trigger URI")
                    controller.processTriggerQueue()
                } else {
                    controller.registering = false
                    controller.processTriggerQueue()
                    controller.log().debug.logValue(trigger.uri, "registerTriggerAsync ran. uri")
                }
                return
            }
            // Kind 1: hands the event in payload to the static dispatch, together with the
            // dispatcher in target.
            1 -> {
                EventDispatcher.dispatch(this.target as EventDispatcher, this.payload as AppEvent)
                return
            }
            // Kind 2 is a delayed task. After prepare, a run on the main thread only reposts this
            // same runnable to the component's scheduler, so the body below runs on a later pass
            // off the main thread.
            2 -> {
                (this.payload as ScheduledComponent).prepare()
                if (ThreadCheck.isMainThread()) {
                    (this.payload as ScheduledComponent).scheduler().post(this)
                } else {
                    // scheduledAt is read and zeroed before fire, so a value such as 1500 fires
                    // once, while 0 means nothing is pending and the task does nothing. A repeated
                    // run therefore cannot fire twice.
                    val pending = (this.target as DelayedTask).scheduledAt != 0L
                    (this.target as DelayedTask).scheduledAt = 0L
                    if (pending) {
                        (this.target as DelayedTask).fire()
                    }
                }
                return
            }
            // Kind 3: on the scheduler's worker thread, queries the install-referrer service with
            // this package's name in a Bundle. A null reply or an exception is logged as an error,
            // and a missing service handle only as a warning.
            3 -> {
                val connection = this.target as ReferrerConnection
                val client = connection.client as ReferrerClient
                val core = client.core
                val scheduler = core.scheduler
                MeasurementCore.verifyReady(scheduler)
                scheduler.checkOnWorker()
                val service = this.payload as K_2?
                val logger = core.logger
                if (service != null) {
                    val bundle = Bundle()
                    bundle.putString("package_name", connection.packageName as String?)
                    try {
                        val binder: F_2 = service as M
                        val parcel = binder.c()
                        H_2.c(parcel, bundle)
                        val reply = binder.A0(parcel, 1)
                        val response = H_2.a(reply, Bundle.CREATOR) as Bundle?
                        reply.recycle()
                        if (response == null) {
                            MeasurementCore.verifyReady(logger)
                            logger.error.log("Install Referrer Service returned a null response")
                        }
                    } catch (e: Exception) {
                        MeasurementCore.verifyReady(logger)
                        logger.error.logValue(e.message, "Exception occurred while retrieving the Install Referrer")
                    }
                } else {
                    MeasurementCore.verifyReady(logger)
                    logger.warn.log("Attempting to use Install Referrer Service while it is not initialized")
                }
                val scheduler2 = client.core.scheduler
                MeasurementCore.verifyReady(scheduler2)
                scheduler2.checkOnWorker()
                throw IllegalStateException("Unexpected call on client side")
            }
            // Kind 4 is the one-time start-up of the measurement core on its worker thread, with
            // InitParams in payload. It builds and registers device info, identity, local store
            // and service client, starts utils, prefs and identity, and logs setup hints. It then
            // resolves consent, DMA consent, TCF listening, first open, app-id changes and upload
            // checks before marking setup done.
            4 -> {
                val core = this.target as MeasurementCore
                val scheduler = core.scheduler
                MeasurementCore.verifyReady(scheduler)
                scheduler.checkOnWorker()
                val deviceInfo = DeviceInfo(core)
                deviceInfo.attach()
                core.deviceInfo = deviceInfo
                val params = this.payload as InitParams
                val launchTime = params.launchTime
                val identity = AppIdentity(core)
                // A fresh identity starts with lastReset 0 and no external id; only launchTime
                // comes from the params.
                identity.lastReset = 0L
                identity.externalId = null
                identity.launchTime = launchTime
                identity.register()
                core.identity = identity
                val localStore = LocalStore(core)
                localStore.register()
                core.localStore = localStore
                val serviceClient = ServiceClient(core)
                serviceClient.register()
                core.serviceClient = serviceClient
                val utils = core.utils
                // Utils, prefs and identity each follow the same start sequence: refuse a second
                // start by throwing, run init, add one to startedCount, then set started. The
                // count is checked against componentCount below.
                if (utils.started) {
                    throw IllegalStateException("Can't initialize twice")
                }
                utils.initUtils()
                (utils.owner as MeasurementCore).startedCount.incrementAndGet()
                utils.started = true
                val prefs = core.prefs
                if (prefs.started) {
                    throw IllegalStateException("Can't initialize twice")
                }
                prefs.initPrefs()
                (prefs.owner as MeasurementCore).startedCount.incrementAndGet()
                prefs.started = true
                val coreIdentity = core.identity
                if (coreIdentity.started) {
                    throw IllegalStateException("Can't initialize twice")
                }
                coreIdentity.initIdentity()
                (coreIdentity.owner as MeasurementCore).startedCount.incrementAndGet()
                coreIdentity.started = true
                val logger = core.logger
                MeasurementCore.verifyReady(logger)
                // Fixed version number, written only into the initialization log line.
                val version: Long = 102001L
                val info = logger.info
                info.logValue(version, "App measurement initialized, version")
                MeasurementCore.verifyReady(logger)
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE")
                val packageName = identity.packageName()
                // Debug-mode hints are logged only when no override app id is set.
                val noOverride = TextUtils.isEmpty(core.overrideAppId)
                val config = core.config
                if (noOverride) {
                    val message: String
                    // When the package matches config.debugApp, the command to turn the mode off
                    // is logged. Otherwise the command to turn it on is built with this app's
                    // package name appended.
                    if (utils.matchesDebugApp(packageName, config.debugApp)) {
                        MeasurementCore.verifyReady(logger)
                        message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none."
                    } else {
                        MeasurementCore.verifyReady(logger)
                        message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + packageName
                    }
                    info.log(message)
                }
                MeasurementCore.verifyReady(logger)
                logger.debug.log("Debug-level message logging enabled")
                val componentCount = core.componentCount
                val startedCount = core.startedCount
                // A mismatch, say componentCount 5 against startedCount 3, is only logged as an
                // error. Start-up continues and initialized is still set to true.
                if (componentCount != startedCount.get()) {
                    MeasurementCore.verifyReady(logger)
                    logger.error.logValues("Not all components initialized", componentCount, startedCount.get())
                }
                core.initialized = true
                val options = params.options
                val scheduler2 = core.scheduler
                MeasurementCore.verifyReady(scheduler2)
                scheduler2.checkOnWorker()
                t4_2.a()
                // With the trigger-receiver flag on and triggerSupport returning 1, a receiver for
                // the TRIGGERS_AVAILABLE action is registered on the core's context.
                if (config.flagEnabled(null, Flags.triggerReceiver)) {
                    MeasurementCore.verifyInitialized(utils)
                    utils.checkOnWorker()
                    if (utils.triggerSupport() == 1L) {
                        utils.checkOnWorker()
                        val intentFilter = IntentFilter()
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")
                        val owner = utils.owner as MeasurementCore
                        val receiver = AppReceiver(1, owner)
                        ContextHelper.registerReceiver(owner.context, receiver, intentFilter, null, 2)
                        utils.log().debug.log("Registered app receiver")
                    }
                }
                // Consent is resolved in this order. Manifest defaults win when present and prefs
                // accept source -10. Otherwise, depending on the gmp app id and the stored source,
                // the options bundle may supply consent at source 30, or all-null defaults at
                // source -10 are applied directly.
                MeasurementCore.verifyInitialized(prefs)
                val storedConsent = prefs.consent()
                f3_2.a()
                val manifestDefaults = Flags.manifestConsentDefaults
                val useManifest = config.flagEnabled(null, manifestDefaults)
                val analyticsStorage = ConsentType.ANALYTICS_STORAGE
                val uninitialized = ConsentStatus.UNINITIALIZED
                val startTime = core.startTime
                val controller = core.controller
                val storedSource = storedConsent.source
                var consent: ConsentSettings?
                if (useManifest) {
                    val adStorage = config.manifestConsent("google_analytics_default_allow_ad_storage", false)
                    val analytics = config.manifestConsent("google_analytics_default_allow_analytics_storage", false)
                    // Example: ad storage declared, analytics storage not, and prefs accepting
                    // source -10 gives a map with AD_STORAGE set and ANALYTICS_STORAGE
                    // UNINITIALIZED.
                    if ((adStorage != uninitialized || analytics != uninitialized) && prefs.canSetSource(-10)) {
                        val map = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
                        map.put(ConsentType.AD_STORAGE, adStorage)
                        map.put(analyticsStorage, analytics)
                        consent = ConsentSettings(map, -10)
                    } else if (TextUtils.isEmpty(core.requireIdentity().gmpAppId())
                            || storedSource != 0 && storedSource != 30 && storedSource != 10 && storedSource != 30 && storedSource != 30 && storedSource != 40) {
                        // Reached when the gmp app id is empty or the stored source is none of 0,
                        // 10, 30 and 40. Bundle consent is taken only when the gmp app id is
                        // empty, prefs accept source 30 and the bundle holds at least one value.
                        consent = null
                        if (TextUtils.isEmpty(core.requireIdentity().gmpAppId()) && options != null) {
                            val bundle = options.x
                            if (bundle != null && prefs.canSetSource(30)) {
                                val fromOptions = ConsentSettings.fromBundle(30, bundle)
                                if (fromOptions.hasAnyValue()) {
                                    consent = fromOptions
                                }
                            }
                        }
                    } else {
                        // Stored source 0, 10, 30 or 40 with a gmp app id present: all-null
                        // settings at source -10 are applied without the override flag, and the
                        // stored consent is kept for setConsent.
                        MeasurementCore.verifyActive(controller)
                        val defaults = ConsentSettings(null, null, -10)
                        controller.applyConsent(defaults, startTime, false)
                        consent = null
                    }
                } else {
                    // Same decision tree, reading nullable manifest booleans instead of consent
                    // statuses.
                    val adStorage = config.manifestFlag("google_analytics_default_allow_ad_storage")
                    val analytics = config.manifestFlag("google_analytics_default_allow_analytics_storage")
                    if ((adStorage != null || analytics != null) && prefs.canSetSource(-10)) {
                        consent = ConsentSettings(adStorage, analytics, -10)
                    } else if (TextUtils.isEmpty(core.requireIdentity().gmpAppId())
                            || storedSource != 0 && storedSource != 30 && storedSource != 10 && storedSource != 30 && storedSource != 30 && storedSource != 40) {
                        consent = null
                        if (TextUtils.isEmpty(core.requireIdentity().gmpAppId()) && options != null) {
                            val bundle = options.x
                            if (bundle != null && prefs.canSetSource(30)) {
                                val fromOptions = ConsentSettings.fromBundle(30, bundle)
                                if (fromOptions.hasAnyValue()) {
                                    consent = fromOptions
                                }
                            }
                        }
                    } else {
                        MeasurementCore.verifyActive(controller)
                        val defaults = ConsentSettings(null, null, -10)
                        controller.applyConsent(defaults, startTime, false)
                        consent = null
                    }
                }
                // Newly chosen consent is applied with the override flag. In every case setConsent
                // then receives either that choice or the stored settings.
                if (consent != null) {
                    MeasurementCore.verifyActive(controller)
                    controller.applyConsent(consent, startTime, config.flagEnabled(null, Flags.consentOverride))
                } else {
                    consent = storedConsent
                }
                MeasurementCore.verifyActive(controller)
                controller.setConsent(consent)
                prefs.checkOnWorker()
                // DMA consent is resolved next. Each candidate below is applied only when
                // hasPrecedence accepts its source over the source of the stored DMA settings.
                val dmaSource = DmaConsent.parse(prefs.store().getString("dma_consent_settings", null)).source
                f3_2.a()
                // The labelled block lets a usable manifest ad-user-data value end DMA handling
                // with return@dma, skipping the options and default paths below.
                run dma@{
                    if (config.flagEnabled(null, manifestDefaults)) {
                        // The manifest ad-personalization value is only logged here; it is not
                        // applied.
                        val personalization = config.manifestConsent("google_analytics_default_allow_ad_personalization_signals", true)
                        if (personalization != uninitialized) {
                            MeasurementCore.verifyReady(logger)
                            logger.verbose.logValue(personalization, "Default ad personalization consent from Manifest")
                        }
                        val userData = config.manifestConsent("google_analytics_default_allow_ad_user_data", true)
                        if (userData != uninitialized && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                            MeasurementCore.verifyActive(controller)
                            val map = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
                            map.put(ConsentType.AD_USER_DATA, userData)
                            controller.applyDmaConsent(DmaConsent(map, -10, null, null), config.flagEnabled(null, Flags.consentOverride))
                            return@dma
                        }
                    } else {
                        val userData = config.manifestFlag("google_analytics_default_allow_ad_user_data")
                        if (userData != null && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                            MeasurementCore.verifyActive(controller)
                            val dmaConsent = DmaConsent(userData, -10, null, null)
                            val flag = Flags.consentOverride
                            controller.applyDmaConsent(dmaConsent, config.flagEnabled(null, flag))
                            return@dma
                        }
                    }
                    // With an empty gmp app id, or a stored DMA source other than 0 and 30, the
                    // options bundle may supply DMA consent and the personalized-ads user
                    // property. Otherwise all-null DMA settings at source -10 are applied.
                    if (TextUtils.isEmpty(core.requireIdentity().gmpAppId()) || dmaSource != 0 && dmaSource != 30) {
                        if (TextUtils.isEmpty(core.requireIdentity().gmpAppId()) && options != null) {
                            val bundle = options.x
                            if (bundle != null && ConsentSettings.hasPrecedence(30, dmaSource)) {
                                val fromOptions = DmaConsent.fromBundle(30, bundle)
                                // Example: statuses of UNINITIALIZED and one set value apply the
                                // bundle settings once, at the first set value; statuses that are
                                // all UNINITIALIZED apply nothing.
                                val iterator = fromOptions.statuses.values.iterator()
                                // Applied only when at least one status is set
                                while (iterator.hasNext()) {
                                    if (iterator.next() as ConsentStatus != uninitialized) {
                                        MeasurementCore.verifyActive(controller)
                                        controller.applyDmaConsent(fromOptions, config.flagEnabled(null, Flags.consentOverride))
                                        break
                                    }
                                }
                            }
                        }
                        if (TextUtils.isEmpty(core.requireIdentity().gmpAppId()) && options != null) {
                            val bundle = options.x
                            // The user property is written only while prefs hold no
                            // ad-personalization value, so a stored choice is not overwritten by
                            // the bundle.
                            if (bundle != null && prefs.adPersonalization.get() == null) {
                                val allowAds = DmaConsent.adPersonalization(bundle)
                                if (allowAds != null) {
                                    MeasurementCore.verifyActive(controller)
                                    val value = allowAds.toString()
                                    controller.setUserProperty(options.v, "allow_personalized_ads", value, false)
                                }
                            }
                        }
                    } else {
                        MeasurementCore.verifyActive(controller)
                        val dmaConsent = DmaConsent(null as Boolean?, -10, null as Boolean?, null as String?)
                        val flag = Flags.consentOverride
                        controller.applyDmaConsent(dmaConsent, config.flagEnabled(null, flag))
                    }
                }
                val tcfEnabled = config.manifestFlag("google_analytics_tcf_data_enabled")
                // TCF handling runs when the manifest flag is absent or true; only an explicit
                // false turns it off.
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementCore.verifyReady(logger)
                    logger.debug.log("TCF client enabled.")
                    MeasurementCore.verifyActive(controller)
                    controller.checkOnWorker()
                    controller.log().debug.log("Register tcfPrefChangeListener.")
                    // The listener and its task are created once per controller and reused later,
                    // but registration on the default prefs happens every time this branch runs.
                    if (controller.tcfListener == null) {
                        val owner = controller.owner as MeasurementCore
                        controller.tcfTask = ControllerTask(controller, owner, 1)
                        val listener = PrefChangeListener()
                        listener.controller = controller
                        controller.tcfListener = listener
                    }
                    controller.prefs().defaultPrefs().registerOnSharedPreferenceChangeListener(controller.tcfListener)
                    MeasurementCore.verifyActive(controller)
                    controller.updateTcfData()
                }
                val firstOpen = prefs.firstOpenTime
                // First open is saved only while unset (0), so the earliest start time survives
                // later launches. An app-id change below overwrites it with this start time.
                if (firstOpen.read() == 0L) {
                    MeasurementCore.verifyReady(logger)
                    val firstOpenTime: Long = startTime
                    logger.verbose.logValue(firstOpenTime, "Persisting first open")
                    firstOpen.write(startTime)
                }
                MeasurementCore.verifyActive(controller)
                val referrer = controller.referrer
                // When the referrer reports ready and asks to be cleared, the pending referrer
                // kept in prefs is dropped.
                if (referrer.isReady() && referrer.shouldClear()) {
                    val referrerPrefs = referrer.core.prefs
                    MeasurementCore.verifyInitialized(referrerPrefs)
                    referrerPrefs.pendingReferrer.set(null)
                }
                run upload@{
                    // When uploading is impossible, the problems are logged only if measurement is
                    // enabled. Instant apps, and configs that skip manifest checks, skip the
                    // receiver and service checks.
                    if (!core.canUpload()) {
                        if (core.isEnabled()) {
                            MeasurementCore.verifyInitialized(utils)
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                MeasurementCore.verifyReady(logger)
                                logger.error.log("App is missing INTERNET permission")
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementCore.verifyReady(logger)
                                logger.error.log("App is missing ACCESS_NETWORK_STATE permission")
                            }
                            val context = core.context
                            if (!PackageWrappers.of(context).isInstantApp() && !config.skipManifestChecks()) {
                                if (!MeasurementUtils.isReceiverEnabled(context)) {
                                    MeasurementCore.verifyReady(logger)
                                    logger.error.log("AppMeasurementReceiver not registered/enabled")
                                }
                                if (!MeasurementUtils.isServiceEnabled(context)) {
                                    MeasurementCore.verifyReady(logger)
                                    logger.error.log("AppMeasurementService not registered/enabled")
                                }
                            }
                            MeasurementCore.verifyReady(logger)
                            logger.error.log("Uploading is not possible. App measurement disabled")
                        }
                    } else {
                        val noGmpAppId = TextUtils.isEmpty(core.requireIdentity().gmpAppId())
                        val appInstanceId = prefs.appInstanceId
                        // The appIds block is skipped when both the gmp app id and the admob app
                        // id are empty. Otherwise the stored ids are compared with the current
                        // ones and then rewritten.
                        run appIds@{
                            if (noGmpAppId) {
                                val appIdentity = core.requireIdentity()
                                appIdentity.checkStarted()
                                if (TextUtils.isEmpty(appIdentity.admobAppId)) {
                                    return@appIds
                                }
                            }
                            core.prepare()
                            val gmpAppId = core.requireIdentity().gmpAppId()
                            prefs.checkOnWorker()
                            val storedGmpAppId = prefs.store().getString("gmp_app_id", null)
                            val appIdentity = core.requireIdentity()
                            appIdentity.checkStarted()
                            val admobAppId = appIdentity.admobAppId
                            prefs.checkOnWorker()
                            // On an id change, prefs are wiped but measurement_enabled is kept.
                            // Storage is then cleared, the service reconnected, first open reset
                            // to this start time and the app instance id cleared.
                            if (MeasurementUtils.appIdChanged(gmpAppId, storedGmpAppId, admobAppId, prefs.store().getString("admob_app_id", null))) {
                                MeasurementCore.verifyReady(logger)
                                logger.info.log("Rechecking which service to use due to a GMP App Id change")
                                prefs.checkOnWorker()
                                prefs.checkOnWorker()
                                // Example: a stored measurement_enabled of false survives the wipe
                                // as false, while a missing key stays missing rather than being
                                // written with the default true.
                                val measurementEnabled: Boolean?
                                if (prefs.store().contains("measurement_enabled")) {
                                    measurementEnabled = prefs.store().getBoolean("measurement_enabled", true)
                                } else {
                                    measurementEnabled = null
                                }
                                // clear and apply remove every key in this store, which is why
                                // measurement_enabled had to be read first.
                                val editor = prefs.store().edit()
                                editor.clear()
                                editor.apply()
                                if (measurementEnabled != null) {
                                    prefs.checkOnWorker()
                                    val editor2 = prefs.store().edit()
                                    editor2.putBoolean("measurement_enabled", measurementEnabled)
                                    editor2.apply()
                                }
                                core.requireStorage().clear()
                                core.serviceClient.disconnect()
                                core.serviceClient.reconnect()
                                firstOpen.write(startTime)
                                appInstanceId.set(null)
                            }
                            // The current ids are written back whether or not they changed, so the
                            // next start compares against this run's values.
                            val newGmpAppId = core.requireIdentity().gmpAppId()
                            prefs.checkOnWorker()
                            val editor = prefs.store().edit()
                            editor.putString("gmp_app_id", newGmpAppId)
                            editor.apply()
                            val currentIdentity = core.requireIdentity()
                            currentIdentity.checkStarted()
                            val newAdmobAppId = currentIdentity.admobAppId
                            prefs.checkOnWorker()
                            val editor2 = prefs.store().edit()
                            editor2.putString("admob_app_id", newAdmobAppId)
                            editor2.apply()
                        }
                        // Without analytics storage consent, the app instance id is cleared first,
                        // so the controller receives null.
                        if (!prefs.consent().isGranted(analyticsStorage)) {
                            appInstanceId.set(null)
                        }
                        MeasurementCore.verifyActive(controller)
                        controller.applyStoredId(appInstanceId.get())
                        MeasurementCore.verifyInitialized(utils)
                        // Remote config is detected by loading its class. A ClassNotFoundException
                        // leaves the marker at 0, and then any stored rollout state is logged and
                        // cleared.
                        var hasRemoteConfig = 0
                        try {
                            (utils.owner as MeasurementCore).context.classLoader
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
                            hasRemoteConfig = 1
                        } catch (e: ClassNotFoundException) {
                        }
                        if (hasRemoteConfig == 0) {
                            val rollouts = prefs.rolloutState
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                MeasurementCore.verifyReady(logger)
                                logger.warn.log("Remote config removed with active feature rollouts")
                                rollouts.set(null)
                            }
                        }
                        // As in the appIds block, when both ids are empty the rest of the upload
                        // path is skipped, so deferred collection, enabling and the default-params
                        // task do not happen.
                        if (TextUtils.isEmpty(core.requireIdentity().gmpAppId())) {
                            val appIdentity = core.requireIdentity()
                            appIdentity.checkStarted()
                            if (TextUtils.isEmpty(appIdentity.admobAppId)) {
                                return@upload
                            }
                        }
                        val enabled = core.isEnabled()
                        val preferences = prefs.preferences
                        // Deferred collection is recorded only when the key is missing or prefs
                        // are unavailable, and not when the manifest deactivates collection. It is
                        // set to the opposite of enabled, so enabled true stores false.
                        if (preferences == null || !preferences.contains("deferred_analytics_collection")) {
                            val deactivated = config.manifestFlag("firebase_analytics_collection_deactivated")
                            if (!(deactivated != null && deactivated)) {
                                prefs.setDeferredCollection(!enabled)
                            }
                        }
                        if (enabled) {
                            MeasurementCore.verifyActive(controller)
                            controller.onEnabled()
                        }
                        val tracker = core.tracker
                        MeasurementCore.verifyActive(tracker)
                        tracker.timer.restart()
                        // Requests the app instance id into a new AtomicReference, then queues a
                        // DefaultParamsTask carrying the stored default parameters and the app
                        // info built with false.
                        core.requireService().requestAppInstanceId(AtomicReference<String>())
                        val client = core.requireService()
                        val defaultParams = prefs.defaultParams.bundle()
                        client.checkOnWorker()
                        client.checkStarted()
                        val appInfo = client.appInfo(false)
                        client.enqueue(DefaultParamsTask(client, appInfo, defaultParams, 0))
                    }
                }
                t4_2.a()
                // A second trigger check at the end starts a background thread running
                // ControllerRunnable(0) for the controller, again only with the flag on and
                // triggerSupport returning 1.
                if (config.flagEnabled(null, Flags.triggerReceiver)) {
                    MeasurementCore.verifyInitialized(utils)
                    utils.checkOnWorker()
                    if (utils.triggerSupport() == 1L) {
                        MeasurementCore.verifyActive(controller)
                        val task = ControllerRunnable(0)
                        task.controller = controller
                        Thread(task).start()
                    }
                }
                // setupDone is marked last, so it is set only when every step above has run
                // without throwing.
                prefs.setupDone.mark(true)
                return
            }
            // Kind 5 applies a user-property update: a null current value deletes the stored
            // property, and any other value stores it. Both paths require a non-null app id and do
            // nothing when the engine has no app for it.
            5 -> {
                val host = this.target as EngineHost
                host.engine.ensureReady()
                val update = this.payload as PropertyUpdate
                val value = update.holder.current()
                val engine = host.engine
                if (value == null) {
                    val appId = update.appId
                    Require.notNull(appId)
                    val appInfo = engine.findApp(appId)
                    if (appInfo != null) {
                        engine.deleteUserProperty(update, appInfo)
                    }
                } else {
                    val appId = update.appId
                    Require.notNull(appId)
                    val appInfo = engine.findApp(appId)
                    if (appInfo != null) {
                        engine.storeUserProperty(update, appInfo)
                    }
                }
                return
            }
            // Kind 6 queues trigger URIs only on API 30 and later; on older devices the list is
            // ignored and the queue is not processed.
            6 -> {
                val controller = this.payload as MeasurementController
                controller.checkOnWorker()
                if (Build.VERSION.SDK_INT >= 30) {
                    val timestamps = controller.prefs().triggerTimestamps()
                    // Example: a saved time of 500 for a source skips triggers from that source
                    // stamped 400 or 500 but queues one stamped 600. Sources with no saved time
                    // are always queued.
                    for (trigger in this.target as List<TriggerUri>) {
                        // Skip triggers already registered at this time or later
                        if (timestamps.contains(trigger.source) && timestamps.get(trigger.source) as Long >= trigger.timestamp) {
                            continue
                        }
                        controller.triggerQueue().add(trigger)
                    }
                    controller.processTriggerQueue()
                }
                return
            }
            // Kind 7 sets the external id from target, and the identity is reset only when an
            // existing non-null id is replaced by a different value. "a" to "b" and "a" to null
            // reset it; null to "b" and "a" to "a" do not.
            7 -> {
                val core = (this.payload as MeasurementController).owner as MeasurementCore
                val identity = core.requireIdentity()
                val current = identity.externalId
                val value = this.target as String?
                val changed = current != null && current != value
                identity.externalId = value
                if (changed) {
                    core.requireIdentity().reset()
                }
                return
            }
            // Kind 8 installs the event interceptor on a started controller. A non-null
            // interceptor may replace only null or itself; a different one already set makes
            // checkState fail. Passing null always clears it.
            8 -> {
                val controller = (this.target as AppMeasurementDynamiteService).e.controller
                MeasurementCore.verifyActive(controller)
                controller.checkOnWorker()
                controller.checkStarted()
                val interceptor = this.payload as S1_2?
                if (interceptor != null) {
                    val current = controller.interceptor
                    if (interceptor !== current) {
                        Require.checkState("EventInterceptor already set.", current == null)
                    }
                }
                controller.interceptor = interceptor
                return
            }
            // Kind 9 answers a session-id request. An id is sent only with analytics storage
            // consent, an unexpired session and a stored id other than 0. Otherwise the receiver
            // gets null; for example, consent granted and a live session but id 0 still sends
            // null.
            9 -> {
                val controller = this.target as MeasurementController
                val component = controller.delegate()
                val sessionId: Long?
                if (!component.prefs().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    component.log().notice.log("Analytics storage consent denied; will not get session id")
                    sessionId = null
                } else {
                    val componentPrefs = component.prefs()
                    if (!componentPrefs.isSessionExpired(System.currentTimeMillis()) && component.prefs().sessionId.read() != 0L) {
                        sessionId = component.prefs().sessionId.read()
                    } else {
                        sessionId = null
                    }
                }
                val core = controller.owner as MeasurementCore
                val receiver = this.payload as a0_2
                if (sessionId != null) {
                    val utils = core.utils
                    MeasurementCore.verifyInitialized(utils)
                    utils.sendLong(receiver, sessionId)
                } else {
                    try {
                        // A RemoteException from sending null is logged rather than thrown; the
                        // sendLong path above has no such catch here.
                        receiver.h(null)
                    } catch (e: RemoteException) {
                        val logger = core.logger
                        MeasurementCore.verifyReady(logger)
                        logger.error.logValue(e, "getSessionId failed with exception")
                    }
                }
                return
            }
            // Kind 10: forwards the payload, which may be null, to setMeasurementEnabled with true
            // as the second argument.
            10 -> {
                (this.target as MeasurementController).setMeasurementEnabled(this.payload as Boolean?, true)
                return
            }
            // Kind 11 stores proposed DMA consent only when its source takes precedence over the
            // stored one, then notifies the service. A rejected proposal is only logged with its
            // source.
            11 -> {
                val controller = this.target as MeasurementController
                val prefs = controller.prefs()
                prefs.checkOnWorker()
                prefs.checkOnWorker()
                val stored = DmaConsent.parse(prefs.store().getString("dma_consent_settings", null))
                val proposed = this.payload as DmaConsent
                if (ConsentSettings.hasPrecedence(proposed.source, stored.source)) {
                    val editor = prefs.store().edit()
                    editor.putString("dma_consent_settings", proposed.serialized)
                    editor.apply()
                    controller.log().verbose.logValue(proposed, "Setting DMA consent(FE)")
                    val core = controller.owner as MeasurementCore
                    val client = core.requireService()
                    client.checkOnWorker()
                    client.checkStarted()
                    // A local client, or a remote one reporting service version 241200 or above,
                    // gets a ServiceTask(1). A remote one reporting, say, 241100 gets
                    // sendConsent(false) instead.
                    if (!client.isRemote() || client.utils().serviceVersion() >= 241200) {
                        val client2 = core.requireService()
                        client2.checkOnWorker()
                        client2.checkStarted()
                        val task = ServiceTask(1)
                        task.client = client2
                        client2.enqueue(task)
                    } else {
                        core.requireService().sendConsent(false)
                    }
                } else {
                    val proposedSource: Int = proposed.source
                    controller.log().info.logValue(proposedSource, "Lower precedence consent source ignored, proposed source")
                }
                return
            }
            // Kind 12 sends the current screen to the bound service. Without a binder only an
            // error is logged, and recordActivity runs only after a send succeeds.
            12 -> {
                val client = this.target as ServiceClient
                val binder = client.binder
                if (binder == null) {
                    client.log().error.log("Failed to send current screen to service")
                } else {
                    try {
                        val screen = this.payload as ScreenInfo?
                        if (screen == null) {
                            // A null ScreenInfo is sent as id 0 with a null name and class; the
                            // app's package name is sent either way.
                            binder.setCurrentScreen(0L, null, null, (client.owner as MeasurementCore).context.packageName)
                        } else {
                            binder.setCurrentScreen(screen.id, screen.name, screen.className, (client.owner as MeasurementCore).context.packageName)
                        }
                        client.recordActivity()
                    } catch (e: RemoteException) {
                        client.log().error.logValue(e, "Failed to send current screen to the service")
                    }
                }
                return
            }
            // Kind 13 handles a service disconnection. If still bound, the binder is dropped and a
            // reconnect is started. If it is already null nothing happens, so a repeated
            // disconnect does not reconnect twice.
            13 -> {
                val client = (this.target as ServiceConnectionHandler).client
                client.checkOnWorker()
                if (client.binder != null) {
                    client.binder = null
                    client.log().verbose.logValue(this.payload as ComponentName?, "Disconnected from device MeasurementService")
                    client.checkOnWorker()
                    client.reconnect()
                }
                return
            }
            // Kind 14 appends the runnable in target to the engine's pending list, creating the
            // list on first use, then has the engine process pending work on its worker thread.
            14 -> {
                val engine = this.payload as MeasurementEngine
                engine.ensureReady()
                engine.scheduler().checkOnWorker()
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = ArrayList()
                }
                engine.pendingTasks.add(this.target as Runnable)
                engine.processPending()
                return
            }
            // Kind 15 takes the next post from the payload object and hands it to the dispatcher;
            // an empty result throws instead of being skipped.
            15 -> {
                val post = (this.payload as S1_2).w()
                if (post == null) {
                    throw IllegalStateException("No pending post available")
                }
                (this.target as PostDispatcher).deliver(post)
                return
            }
            // Kind 16 runs a continuation on a finished task and completes resultTask with its
            // value. A cancelled source cancels resultTask without calling the continuation.
            // ExecutionFailure is unwrapped as in continueWithSuccess, but any
            // CancellationException thrown by the continuation is stored as a failure here.
            16 -> {
                if ((this.payload as PendingResult).canceled) {
                    (this.target as ContinuationEntry).resultTask.cancel()
                } else {
                    val result = try {
                        (this.target as ContinuationEntry).continuation.apply(this.payload as PendingResult)
                    } catch (e: ExecutionFailure) {
                        if (e.cause is Exception) {
                            (this.target as ContinuationEntry).resultTask.setFailure(e.cause as Exception)
                            return
                        }
                        (this.target as ContinuationEntry).resultTask.setFailure(e)
                        return
                    } catch (e: Exception) {
                        (this.target as ContinuationEntry).resultTask.setFailure(e)
                        return
                    }
                    (this.target as ContinuationEntry).resultTask.setResult(result)
                }
                return
            }
            // Kind 17: the continuation returns another task, which is chained into the entry with
            // the same three listener registrations as continueWithSuccess. A null task is
            // reported to the entry as a NullPointerException failure.
            17 -> {
                val entry = this.target as ContinuationEntry
                val next = try {
                    entry.continuation.apply(this.payload as PendingResult) as PendingResult?
                } catch (e: ExecutionFailure) {
                    if (e.cause is Exception) {
                        entry.resultTask.setFailure(e.cause as Exception)
                        return
                    }
                    entry.resultTask.setFailure(e)
                    return
                } catch (e: Exception) {
                    entry.resultTask.setFailure(e)
                    return
                }
                if (next == null) {
                    entry.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    val executor = ExecutorHolder.inline
                    next.addSuccessListener(executor, entry)
                    next.addFailureListener(executor, entry)
                    val wrapper = CompletionEntry(executor, entry as TaskListener)
                    next.listeners.enqueue(wrapper)
                    next.flushIfComplete()
                }
                return
            }
            // Kinds 18 to 22 delegate to the private helpers above, which expect a CompletionEntry
            // target (a Callable for 22) and a PendingResult payload.
            18 -> {
                deliverComplete()
                return
            }
            19 -> {
                deliverFailure()
                return
            }
            20 -> {
                deliverSuccess()
                return
            }
            21 -> {
                continueWithSuccess()
                return
            }
            22 -> {
                callAndSetResult()
                return
            }
            // Kind 23: records target as the watcher's current activity.
            23 -> {
                (this.payload as LifecycleWatcher).activity = this.target
                return
            }
            // Kind 24: removes the watcher in target from the Application's lifecycle callbacks.
            24 -> {
                (this.payload as Application).unregisterActivityLifecycleCallbacks(this.target as LifecycleWatcher)
                return
            }
            25 -> {
                performStopActivity()
                return
            }
            26 -> {
                loadStickers()
                return
            }
            // Kind 27: passes the typeface in target, which may be null, to the callback held in
            // the payload Holder; a null callback skips the call.
            27 -> {
                val callback = (this.payload as Holder).value as TypefaceCallback?
                if (callback != null) {
                    callback.onTypefaceReady(this.target as Typeface?)
                }
                return
            }
            28 -> {
                (this.payload as ValueSink).accept(this.target)
                return
            }
            else -> {
                // Any other kind binds a service connection under the connection's lock. A null
                // binder fails with code 0. Otherwise the binder is wrapped in a MessengerHandle,
                // and a RemoteException from that fails the connection with the exception's
                // message.
                val connection = this.payload as Connection
                val binder = this.target as IBinder?
                synchronized(connection) {
                    if (binder == null) {
                        connection.fail(0, "Null service connection")
                    } else {
                        try {
                            connection.messenger = MessengerHandle(binder)
                        } catch (e: RemoteException) {
                            connection.fail(0, e.message)
                            return
                        }
                        // state is assigned before execute, and handing a task to an executor
                        // happens-before it runs, so the ConnectionTask sees state 2.
                        connection.state = 2
                        (connection.client.executor as ScheduledExecutorService).execute(ConnectionTask(connection, 0))
                    }
                }
                return
            }
        }
    }

    /**
     * Only kind 0 gets a custom form: a ToStringBuilder named after this class, with one value
     * entry holding the trigger callback. Every other kind uses Object's default.
     */
    override fun toString(): String {
        when (this.kind) {
            0 -> {
                val builder = ToStringBuilder(TaskRunnable::class.java.simpleName, 22)
                val entry = ValueEntry(15, false)
                (builder.tail as ValueEntry).next = entry
                builder.tail = entry
                entry.value = this.target as TriggerCallback?
                return builder.toString()
            }
            else -> return super.toString()
        }
    }
}
