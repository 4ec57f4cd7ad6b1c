/*
 * Runs one of many unrelated jobs as a Runnable, chosen by dispatchType, with its inputs held in
 * three untyped fields: state, value and provider. Each typed constructor fixes dispatchType and
 * stores its arguments. The generic constructors take the type as a parameter, so their caller
 * must place objects where run() will cast them for that type, or run() throws ClassCastException.
 * Only type 4 uses deliverResponse, which wraps an HTTP outcome in a ResponseMessage posted to the
 * requester's scheduler. Type 16, and any value not matched earlier, starts work on a WorkManager
 * Processor.
 */
package app.tasks

import android.animation.ValueAnimator
import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import app.callbacks.CallbackAdapter
import app.chat.format.CitySelectorView as RegionPickerView
import app.chats.async.RegionClickListener
import app.checks.Checks
import app.concurrent.ReportResult
import app.core.ReportData
import app.core2.SessionHolder
import app.lifecycle.LifecycleStateA
import app.lifecycle.LifecycleStateB
import app.messaging.IntentMessage
import app.messaging.MessageRequest
import app.messaging.MessageStore
import app.messaging.Priorities
import app.reports.RetryPolicy
import app.task.PostRunnable
import app.taskutil.TaskResults
import app.view.ViewAnimation
import app.view.ViewCompatHelper
import androidx.work.WorkerParameters.RuntimeExtras as StartToken
import androidx.work.Logger as WorkLogger
import androidx.work.impl.Processor as WorkProcessor
import androidx.work.impl.StartStopToken as WorkRequest
import androidx.work.impl.utils.PackageManagerHelper as ProxyEnabler
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.google.android.gms.internal.measurement.L_2
import com.google.android.gms.internal.measurement.U0_2
import com.google.android.gms.internal.measurement.W_2
import com.google.android.gms.internal.measurement.a0_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.w_2
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.views.base.RightRadioButton
import pool.ResultHolder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlin.math.pow
import app.chat.callbacks.ResponseCallback

// Selects which job run() performs.
class DispatchRunnable constructor(
    @JvmField val dispatchType: Int) : Runnable {

    /**
     * The meaning of state, value and provider changes with dispatchType. The constructors show
     * which argument lands in which field.
     */
    @JvmField
    var state: Any? = null
    @JvmField
    var value: Any? = null
    @JvmField
    var provider: Any? = null

    /**
     * Type 4: an HTTP fetch. The string is only checked to be non-empty and is not stored. The URL
     * goes to state and the callback to value.
     */
    constructor(
        provider: NetworkRequester,
        string: String,
        url: URL,
        responseCallback: ResponseCallback) : this(4) {
        this.provider = provider
        Checks.checkNotEmpty(string)
        this.state = url
        this.value = responseCallback
    }

    /**
     * Type 6: looks up the app instance id and always hands a result, possibly null, to the
     * receiver.
     */
    constructor(
        provider: MeasurementService,
        appInfo: AppInfo,
        receiver: a0_2) : this(6) {
        this.value = appInfo
        this.state = receiver
        this.provider = provider
    }

    /**
     * Type 11: refreshes the view from the session holder, then starts the animator.
     */
    constructor(
        view: View,
        animation: ViewAnimation,
        sessionHolder: SessionHolder,
        valueAnimator: ValueAnimator) : this(11) {
        this.state = view
        this.value = sessionHolder
        this.provider = valueAnimator
    }

    /**
     * Type 16: starts the work request on the processor with the given runtime extras.
     */
    constructor(
        processor: WorkProcessor,
        wr: WorkRequest,
        p2: StartToken) : this(16) {
        this.state = processor
        this.value = wr
        this.provider = p2
    }

    /**
     * Used for types 13 and 14. value is the fixed key under which the callback's saved Bundle is
     * looked up during the lifecycle replay.
     */
    constructor(
        provider: Any?,
        callback: LifecycleCallback,
        _num: Int) : this(_num) {
        this.provider = provider
        this.state = callback
        this.value = "ConnectionlessLifecycleHelper"
    }

    constructor(
        provider: Any?,
        callback: Any?,
        instance: Any?,
        _num: Int) : this(_num) {
        this.state = callback
        this.value = instance
        this.provider = provider
    }

    /**
     * Unlike the four-argument form, this one stores provider in state, callback in value and
     * instance in provider. The Boolean only selects this overload.
     */
    constructor(
        provider: Any?,
        callback: Any?,
        instance: Any?,
        _num: Int,
        __bln: Boolean) : this(_num) {
        this.state = provider
        this.value = callback
        this.provider = instance
    }

    /**
     * Called by type 4 on the worker thread. The outcome is not handled here: it is posted as a
     * ResponseMessage to the requester's scheduler, with this runnable as its source.
     */
    fun deliverResponse(
        code: Int,
        exArg: IOException?,
        body: ByteArray?,
        headers: Map<String, List<String>>?) {
        val reqEx = this.provider as NetworkRequester
        val scheduler = reqEx.scheduler()
        val message = ResponseMessage(0)
        message.source = this
        message.responseCode = code
        message.exception = exArg
        message.body = body
        scheduler.post(message)
    }

    override fun run() {
        when (this.dispatchType) {
            0 -> {
                // Types 0, 1 and 3 call ensureReady() on the hub before touching it; type 2 does
                // not.
                var procx = this.provider as EventProcessor
                procx.hub.ensureReady()
                val eJob = this.state as EventJob
                val evtx = eJob.property
                val appInfoA = this.value as AppInfo

                // A null current value means the conditional property is being cleared, so it is
                // removed rather than set.
                if (evtx.currentValue() == null) {
                    procx.hub.removeConditionalProperty(
                        eJob,
                        appInfoA
                    )
                } else {
                    procx.hub.setConditionalProperty(
                        eJob,
                        appInfoA
                    )
                }
            }

            1 -> {
                // Type 1 logs the stored event under the string given at construction.
                val procx = this.provider as EventProcessor
                procx.hub.ensureReady()
                procx.hub.logEventFor(
                    this.state as EventRecord,
                    this.value as String)
            }

            2 -> {
                val procx = this.provider as EventProcessor

                var eventRecord = this.state as EventRecord
                val evtName = eventRecord.name
                val cmp = "_cmp" == evtName

                val loader = procx.hub
                val params = eventRecord.params

                // Campaign events coming from the referrer are renamed to "_cmpx".
                if( cmp && params != null ) {
                    // Only a non-empty bundle is inspected, and _cmp events whose _cis is neither
                    // referrer string keep their name. The rename is logged first, then a new
                    // record with the same params, origin and timestamp replaces the local one.
                    // All later steps use the replacement.
                    if (params.bundle.size() != 0) {
                        val params_v = params.bundle.getString("_cis")
                        val cmpFlag = ("referrer broadcast" == params_v || "referrer API" == params_v)

                        if( cmpFlag ){
                            loader.logger().debugLog.logValue(eventRecord.toString(), "Event has been filtered ")

                            eventRecord = EventRecord(
                                "_cmpx",
                                params,
                                eventRecord.origin,
                                eventRecord.timestamp)
                        }
                    }
                }

                val string = eventRecord.name
                val appInfo = this.value as AppInfo

                val coreX = loader.core
                val measurementUtils = loader.eventUtils
                MeasurementHub.ensureInitialized( coreX )

                var evaluator: w_2? = null
                val packageName = appInfo.packageName

                // The event goes through the per-package config only when the package name is
                // non-empty, a config exists for it, and that config's r() is non-zero. Every
                // other path logs the event unchanged.
                if (!TextUtils.isEmpty(packageName)) {
                    val inp = coreX.configs.getOrDefault(packageName,null) as U0_2?
                    if (inp != null && inp.r() != 0) {
                        loader.logger().verboseLog.logValue(
                            appInfo.packageName,
                            "EES config found for"
                        )
                        val hub = loader.core
                        MeasurementHub.ensureInitialized( hub )

                        if(!TextUtils.isEmpty(packageName)) {
                            val webManager = hub.engineCache
                            evaluator = webManager.lookup(packageName) as w_2?
                        }
                        // With no cached entry for the package, the event is logged unchanged.
                        if (evaluator == null) {
                            loader.logger().verboseLog.logValue(
                                appInfo.packageName,
                                "EES not loaded for"
                            )
                            procx.logEvent(eventRecord,appInfo)
                        } else {
                            var bln = false

                            try {
                                MeasurementHub.ensureInitialized( measurementUtils )
                                // The params become a map, and the name is translated through
                                // NameSanitizer's source and target tables. When mapName returns
                                // null, the original name is used.
                                val map = EventUtils.toMap(
                                    eventRecord.params.toBundle(),
                                    true)
                                val str = NameSanitizer.mapName(
                                    string,
                                    NameSanitizer.sourceNames,
                                    NameSanitizer.targetNames)

                                if (str != null) {
                                    bln = evaluator.b(d_2(
                                        str,
                                        eventRecord.timestamp,
                                        map))
                                } else {
                                    bln = evaluator.b(d_2(
                                        string,
                                        eventRecord.timestamp,
                                        map))
                                }
                            } catch (e: L_2) {
                                // An L_2 leaves bln false, so the event falls through to the
                                // unchanged path below.
                                loader.logger().errorLog.logValues(
                                    "EES error. appId, eventName",
                                    appInfo.appId,
                                    string)
                            }

                            // When b returned true, the record built from c.b is logged if c.b
                            // differs from c.a; otherwise the original is logged. Then each entry
                            // in c.c is logged as an extra event. Example: an edit plus two
                            // entries gives three logEvent calls.
                            if (bln) {
                                val a2 = evaluator.c
                                if (!a2.b.equals(a2.a)) {
                                    loader.logger().verboseLog.logValue(
                                        string,
                                        "EES edited event")
                                    MeasurementHub.ensureInitialized( measurementUtils )
                                    val eventUtils = EventUtils.toEventRecord(a2.b)
                                    procx.logEvent(eventUtils,appInfo)
                                } else {
                                    procx.logEvent(eventRecord,appInfo)
                                }

                                if (!evaluator.c.c.isEmpty()) {
                                    for (created in a2.c as ArrayList<d_2>) {
                                        loader.logger().verboseLog.logValue(
                                            created.a,
                                            "EES logging created event")
                                        MeasurementHub.ensureInitialized( measurementUtils )
                                        val eventUtils2 = EventUtils.toEventRecord(created)
                                        procx.logEvent(eventUtils2,appInfo)
                                    }
                                }
                            } else {
                                loader.logger().verboseLog.logValue(
                                    string,
                                    "EES was not applied to event")
                                procx.logEvent(eventRecord,appInfo)
                            }
                        }
                    } else {
                        procx.logEvent(eventRecord,appInfo)
                    }
                } else {
                    procx.logEvent(eventRecord,appInfo)
                }
            }

            3 -> {
                // Same pattern as type 0 but for user properties, where removal needs only the
                // name.
                val procx = this.provider as EventProcessor
                procx.hub.ensureReady()
                val mJob = this.state as ServiceTask
                val serviceTask = mJob.currentValue()
                val appInfo = this.value as AppInfo
                if (serviceTask == null) {
                    procx.hub.removeUserProperty(
                        mJob.name,
                        appInfo
                    )
                } else {
                    procx.hub.setUserProperty(
                        mJob ,
                        appInfo
                    )
                }
            }

            4 -> {
                // Fetches the URL off the worker thread and posts the result back.
                val requester = this.provider as NetworkRequester
                // Both checks run before any I/O. If one throws, no connection is opened and no
                // response is delivered.
                val scheduler = (requester.owner as UploadController).scheduler
                UploadController.checkComponent(scheduler)
                scheduler.checkOffThread()

                var status: Map<String, List<String>>? = null
                var connection: HttpURLConnection? = null
                var statusB = 0

                val body = try {
                    val url = this.state as URL

                    synchronized(W_2::class.java) {}

                    val urlConnection = url.openConnection()

                    if (urlConnection !is HttpURLConnection) {
                        throw IOException(
                            "Failed to obtain HTTP connection"
                        )
                    }

                    urlConnection.defaultUseCaches = false
                    // Connecting may take up to 60 s and reading up to 61 s. Redirects are not
                    // followed, so a 3xx code is delivered as it is.
                    urlConnection.connectTimeout = 60000
                    urlConnection.readTimeout = 61000
                    urlConnection.instanceFollowRedirects = false
                    urlConnection.doInput = true
                    connection = urlConnection
                    // The code and headers are captured before the body is read, so a failure
                    // while reading still delivers the status already known.
                    statusB = urlConnection.responseCode
                    status = urlConnection.headerFields
                    NetworkRequester.readBody(urlConnection)
                } catch (exQ: IOException) {
                    // An IOException is delivered with the exception and a null body, and run()
                    // then returns normally. Any other Throwable is delivered with neither and
                    // then rethrown.
                    connection?.disconnect()
                    this.deliverResponse(
                        statusB,
                        exQ,
                        null,
                        status)
                    return
                } catch (ex: Throwable) {
                    connection?.disconnect()
                    this.deliverResponse(
                        statusB,
                        null,
                        null,
                        status)
                    throw ex
                }

                // Success path: disconnect, then deliver the code and body with no exception.
                connection?.disconnect()
                this.deliverResponse(
                    statusB,
                    null,
                    body,
                    status)
            }

            5 -> {
                val atomRef = this.state as AtomicReference<Any?>
                // notify() must be called while holding this monitor. Placing it in finally wakes
                // one waiting thread on every outcome. A RemoteException leaves the reference as
                // it was.
                synchronized(atomRef) {
                    try {
                        val msgService: MeasurementService = this.provider as MeasurementService

                        try {
                            // With consent, the id comes from the remote service and is cached in
                            // identity and settings only when it is non-null. Without consent,
                            // both are cleared and the reference is set to null.
                            if (msgService.settings().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                                val reqProc = msgService.service
                                if (reqProc == null) {
                                    msgService.eventLogger().errorLog.log(
                                        "Failed to get app instance id")
                                } else {
                                    val appInfo = this.value as AppInfo
                                    Checks.checkNotNull(appInfo)
                                    atomRef.set(reqProc.getAppInstanceId(appInfo))
                                    val statRef = atomRef.get() as String?
                                    if (statRef != null) {
                                        msgService.identity().setAppInstanceId(statRef)
                                        msgService.settings().instanceIdPref.store(statRef)
                                    }

                                    msgService.markServiceUsed()
                                }
                            } else {
                                val codeFactor = msgService.eventLogger().infoLog
                                codeFactor.log(
                                    "Analytics storage consent denied; will not get app instance id")
                                msgService.identity().setAppInstanceId(null)
                                msgService.settings().instanceIdPref.store(null)
                                atomRef.set(null)
                            }
                        } catch(exContext: RemoteException) {
                            val codeFactorT = msgService.eventLogger().errorLog
                            codeFactorT.logValue(exContext, "Failed to get app instance id")
                        }
                    } finally {
                        (atomRef as java.lang.Object).notify()
                    }
                }
            }

            6 -> {
                var str: String? = null
                val appInfo = this.value as AppInfo
                val receiver = this.state as a0_2
                val msgService = this.provider as MeasurementService

                try {
                    if (!msgService.settings().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        val codeFactor = msgService.eventLogger().infoLog
                        codeFactor.log(
                            "Analytics storage consent denied; will not get app instance id")
                        msgService.identity().setAppInstanceId(null)
                        msgService.settings().instanceIdPref.store(null)
                    } else {
                        val service = msgService.service
                        if (service == null) {
                            msgService.eventLogger().errorLog.log(
                                "Failed to get app instance id")
                        } else {
                            Checks.checkNotNull(appInfo)
                            str = service.getAppInstanceId(appInfo)
                            if (str != null) {
                                msgService.identity().setAppInstanceId(str)
                                msgService.settings().instanceIdPref.store(str)
                            }

                            msgService.markServiceUsed()
                        }
                    }
                } catch(ex: RemoteException) {
                    val codeFactorX = msgService.eventLogger().errorLog
                    codeFactorX.logValue(ex, "Failed to get app instance id")
                } finally {
                    // Runs on every outcome, so the receiver always gets a call. The string is
                    // null when consent was denied, the service was missing or the call failed.
                    msgService.utils().deliverString(str, receiver)
                }
            }

            7 -> {
                val providerX = this.state as JobServiceDelegate
                val func = this.value as EventLogger

                // Logs first, then finishes the job with the JobParameters held in provider.
                func.verboseLog.log("AppMeasurementJobService processed last upload request.")
                (providerX.target as JobRunner).finishJob(this.provider as JobParameters)
            }

            8 -> {
                val policyRp = this.provider as RetryPolicy
                val repoD = this.state as ReportData
                val statusT = this.value as ReportResult

                // Sends first and resets the limiter count, then blocks this thread before
                // returning. Delay = min(3,600,000 ms, base^attempts × 60,000 / rate). Example:
                // rate 1.0, base 2 and 3 attempts give 60,000 × 8 = 480,000 ms, logged as 480.00
                // s. The cap keeps the delay within one hour.
                policyRp.send( repoD, statusT )
                (policyRp.limiter.count as AtomicInteger).set(0)

                val times = 60_000.0 / policyRp.rate
                val attempts = policyRp.attemptCount().toDouble()

                val pp = min(3_600_000.0, policyRp.base.toDouble().pow(attempts) * times)
                val str = "Delay for: " + String.format(Locale.US, "%.2f", pp / 1000.0) + " s for report: " + repoD.reportId

                // 3 is Log.DEBUG, so the message is written only when that level is enabled for
                // the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d(
                        "FirebaseCrashlytics",
                        str,
                        null as Throwable?)
                }

                try{
                    // An interrupt ends the wait early. The exception is swallowed and run()
                    // returns normally.
                    Thread.sleep(pp.toLong())
                } catch ( exQ: InterruptedException ){ }
            }

            9 -> {
                val pickView = this.state as RegionPickerView
                // Rebuilds the picker: old options are cleared, country buttons are added first,
                // then city buttons, and the container is shown last. Because views are changed,
                // this must run on the thread that owns the picker.
                pickView.optionsContainer.removeAllViews()
                val typed = this.value as ArrayList<CountryModel>
                val countryMutableList: Iterator<CountryModel> = typed.iterator()

                while (countryMutableList.hasNext()) {
                    val country = countryMutableList.next()

                    // A country whose icon fails to load gets a button without a drawable instead
                    // of stopping the list.
                    val drawable = try {
                        country.iconDrawable
                    } catch(exIO: IOException) {
                        null
                    }

                    val button = RightRadioButton(
                        pickView.context,
                        country.outerId,
                        drawable,
                        country.name,
                        true)

                    button.onClick = (RegionClickListener(pickView, 5, country))
                    pickView.optionsContainer.addView( button )
                }

                val cityModelList: Iterator<CityModel> =
                    (this.provider as ArrayList<CityModel>).iterator()

                while ( cityModelList.hasNext() ) {
                    val model = cityModelList.next()

                    val button = RightRadioButton(
                        pickView.context,
                        model.outerId,
                        model.getIconDrawable(),
                        model.name,
                        true)

                    // A region name is shown as sub text only when it is non-empty.
                    if (!TextUtils.isEmpty(model.regionName)) {
                        button.setSubText(model.regionName)
                    }

                    button.onClick = (RegionClickListener(pickView, 6, model))
                    pickView.optionsContainer.addView( button )
                }

                pickView.optionsContainer.visibility = View.VISIBLE
            }

            10 -> {
                // Any Exception from the callable becomes a null payload. The PostRunnable
                // carrying it runs on the Handler's thread.
                val payload: Any? = try {
                    (this.state as Callable<Any?>).call()
                } catch (ex: Exception) {
                    null
                }

                val hold = PostRunnable(
                    this.value as ResultHolder<Any?>,
                    28,
                    payload)

                (this.provider as Handler).post(hold)
            }

            11 -> {
                // The view is updated before the animator starts.
                ViewCompatHelper.update( this.state as View, this.value as SessionHolder)
                (this.provider as ValueAnimator).start()
            }

            12 -> {
                val msgMw = this.value as IntentMessage
                val intent = msgMw.intent
                // google.message_id takes priority; message_id is read only when it is missing.
                var msgStr = intent.getStringExtra("google.message_id")

                if (msgStr == null) {
                    msgStr = intent.getStringExtra("message_id")
                }

                // With no id, an already completed task is used and nothing is sent. Otherwise a
                // request is built and sent. Either way, a CallbackAdapter holding the latch is
                // attached to the result.
                val result = if (TextUtils.isEmpty(msgStr)) {
                    TaskResults.completed(null)
                } else {
                    val extras = Bundle()
                    var messageId = msgMw.intent.getStringExtra("google.message_id")
                    if (messageId == null) {
                        messageId = msgMw.intent.getStringExtra("message_id")
                    }

                    extras.putString("google.message_id", messageId)
                    var productId: Int? = null
                    // product_id is added only when the intent carries it, so the 0 default of
                    // getIntExtra is never stored.
                    if (msgMw.intent.hasExtra("google.product_id")) {
                        productId = msgMw.intent.getIntExtra("google.product_id", 0)
                    }
                    if (productId != null) {
                        extras.putInt("google.product_id", productId)
                    }

                    extras.putBoolean("supports_message_handled", true)
                    val messaging = MessageStore.getInstance(this.state as Context)

                    // The id is read and advanced under the store's lock, so two concurrent runs
                    // here cannot take the same id.
                    synchronized(messaging) {
                        val i = messaging.nextId
                        messaging.nextId++
                        i
                    }.let { messageIdX ->
                        messaging.send(MessageRequest(messageIdX, 2, extras, 0))
                    }
                }

                result.addOnCompleteListener(Priorities.INSTANCE, CallbackAdapter(3, this.provider as CountDownLatch))
            }

            13 -> {
                val lifeMan = this.provider as LifecycleStateA
                val listenerLife = this.state as LifecycleCallback

                // Replays lifecycle events in order up to the recorded state. Example: state 3
                // gives onCreate, onStart and onResume, and state 0 calls nothing. The Bundle is
                // looked up under the key in value, and onCreate gets null when no saved state
                // exists.
                if( lifeMan.state > 0  ){
                    listenerLife.onCreate(lifeMan.savedState?.getBundle(this.value as String))
                }

                if( lifeMan.state >= 2 ){
                    listenerLife.onStart()
                }

                if( lifeMan.state >= 3 ){
                    listenerLife.onResume()
                }

                if( lifeMan.state >= 4 ){
                    listenerLife.onStop()
                }
            }

            14 -> {
                val lifeMan = this.provider as LifecycleStateB
                val listenerLife = this.state as LifecycleCallback

                // Same replay as type 13, reading this holder's lifecycleState and savedBundle
                // instead.
                if( lifeMan.lifecycleState > 0  ){
                    listenerLife.onCreate(lifeMan.savedBundle?.getBundle(this.value as String))
                }

                if( lifeMan.lifecycleState >= 2 ){
                    listenerLife.onStart()
                }

                if( lifeMan.lifecycleState >= 3 ){
                    listenerLife.onResume()
                }

                if( lifeMan.lifecycleState >= 4 ){
                    listenerLife.onStop()
                }
            }

            15 -> {
                val pendRes = this.provider as BroadcastReceiver.PendingResult
                val context = this.value as Context
                val intent = this.state as Intent

                try {
                    // Each flag defaults to false when its extra is absent, which disables that
                    // proxy below.
                    val _b1 = intent.getBooleanExtra(
                        "KEY_BATTERY_NOT_LOW_PROXY_ENABLED",
                        false)
                    val _b2 = intent.getBooleanExtra(
                        "KEY_BATTERY_CHARGING_PROXY_ENABLED",
                        false)
                    val _b3 = intent.getBooleanExtra(
                        "KEY_STORAGE_NOT_LOW_PROXY_ENABLED",
                        false)
                    val _b4 = intent.getBooleanExtra(
                        "KEY_NETWORK_STATE_PROXY_ENABLED",
                        false)
                    val str = "Updating proxies: (BatteryNotLowProxy (" + _b1 + ")" + ", BatteryChargingProxy (" +
                            _b2 + ")" + ", StorageNotLowProxy (" + _b3 + ")" + ", NetworkStateProxy (" +
                            _b4 + ")" + ", "

                    WorkLogger.get().debug(WorkLogger.tagWithPrefix("ConstrntProxyUpdtRecvr"), str)

                    // Each ConstraintProxy receiver is enabled or disabled to match its flag. A
                    // failure such as ClassNotFoundException skips the remaining updates.
                    ProxyEnabler.setComponentEnabled(
                        context,
                        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$BatteryNotLowProxy"),
                        _b1
                    )

                    ProxyEnabler.setComponentEnabled(
                        context,
                        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$BatteryChargingProxy"),
                        _b2
                    )

                    ProxyEnabler.setComponentEnabled(
                        context,
                        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$StorageNotLowProxy"),
                        _b3
                    )

                    ProxyEnabler.setComponentEnabled(
                        context,
                        Class.forName("androidx.work.impl.background.systemalarm.ConstraintProxy\$NetworkStateProxy"),
                        _b4
                    )
                } finally {
                    // Runs on every outcome, so the broadcast's pending result is always finished.
                    pendRes.finish()
                }
            }

            else -> {
                // Reached for type 16 and for any type not matched above.
                val newCommand = this.state as WorkProcessor
                val workRequest = this.value as WorkRequest
                val startToken = this.provider as StartToken

                newCommand.startWork(workRequest, startToken)
            }
        }
    }
}
