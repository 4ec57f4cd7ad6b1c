// Stand-in for the internals of Google's app measurement (play-services-measurement), which reach the
// app only through TaskRunnable's kinds 0 and 2-14: no app code constructs those kinds. Plain holders
// with the members those cases call; nothing here measures or sends anything.
package measurement

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.tasks.ConsentType
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.a0_2
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/** One log level: messages are written to Logcat under the measurement tag. */
class LogLevel(private val priority: Int) {
    fun log(message: String?) { android.util.Log.println(priority, "FA", message ?: "") }
    fun logValue(value: Any?, message: String?) = log("$message: $value")
    fun logValues(message: String?, first: Any?, second: Any?) = log("$message: $first, $second")
}

class Logger {
    @JvmField val verbose = LogLevel(2)
    @JvmField val debug = LogLevel(3)
    @JvmField val info = LogLevel(4)
    @JvmField val notice = LogLevel(4)
    @JvmField val warn = LogLevel(5)
    @JvmField val error = LogLevel(6)
}

/** A flag of the measurement config. */
class Flag(@JvmField val name: String, @JvmField val default: Boolean)

object Flags {
    @JvmField val triggerRegistration = Flag("trigger_registration", false)
    @JvmField val triggerReceiver = Flag("trigger_receiver", false)
    @JvmField val manifestConsentDefaults = Flag("manifest_consent_defaults", true)
    @JvmField val consentOverride = Flag("consent_override", false)
}

/** The worker the components run on. */
class Scheduler {
    /**
     * Tasks are posted to the main looper here, and checkOnWorker checks nothing. Google's
     * measurement runs its components on a worker thread of its own and checks that it is on that
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    fun checkOnWorker() {}
    fun post(task: Runnable) { handler.post(task) }
}

/** The common part of every measurement component: its owner core and start state. */
open class Component(@JvmField var owner: Any? = null) {
    @JvmField var started = false
    private val core get() = owner as MeasurementCore
    fun checkOnWorker() {}
    fun checkStarted() { check(started) { "Not initialized" } }
    fun log(): Logger = core.logger
    fun prefs(): MeasurementPrefs = core.prefs
    fun scheduler(): Scheduler = core.scheduler
    fun delegate(): Component = this
}

open class ScheduledComponent(owner: Any? = null) : Component(owner) {
    fun prepare() {}
}

class DelayedTask {
    @JvmField var scheduledAt = 0L
    @JvmField var task: Runnable? = null
    fun fire() { task?.run() }
}

/** A stored value that reads and writes one preference. */
class StoredLong(private val prefs: MeasurementPrefs, private val key: String) {
    fun read(): Long = prefs.store().getLong(key, 0L)
    fun write(value: Long) = prefs.store().edit().putLong(key, value).apply()
}

class StoredString(private val prefs: MeasurementPrefs, private val key: String) {
    fun get(): String? = prefs.store().getString(key, null)
    fun set(value: String?) = prefs.store().edit().putString(key, value).apply()
}

class StoredBoolean(private val prefs: MeasurementPrefs, private val key: String) {
    fun get(): Boolean? = if (prefs.store().contains(key)) prefs.store().getBoolean(key, false) else null
    fun mark(value: Boolean) = prefs.store().edit().putBoolean(key, value).apply()
}

class StoredBundle {
    fun bundle(): Bundle = Bundle()
}

/** The measurement preferences file. */
class MeasurementPrefs(owner: MeasurementCore) : Component(owner) {
    @JvmField var preferences: SharedPreferences? = null
    @JvmField val firstOpenTime = StoredLong(this, "first_open_time")
    @JvmField val sessionId = StoredLong(this, "session_id")
    @JvmField val pendingReferrer = StoredString(this, "deferred_attribution_cache")
    @JvmField val appInstanceId = StoredString(this, "app_instance_id")
    @JvmField val rolloutState = StoredString(this, "rollout_state")
    @JvmField val adPersonalization = StoredBoolean(this, "allow_personalized_ads")
    @JvmField val setupDone = StoredBoolean(this, "setup_done")
    @JvmField val defaultParams = StoredBundle()
    private val timestamps = HashMap<String?, Long>()

    fun initPrefs() {
        preferences = (owner as MeasurementCore).context.getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
    }
    fun store(): SharedPreferences = preferences!!
    fun defaultPrefs(): SharedPreferences = store()
    fun consent(): ConsentSettings = ConsentSettings(null, null, store().getInt("consent_source", 100))
    fun canSetSource(source: Int): Boolean = ConsentSettings.hasPrecedence(source, store().getInt("consent_source", 100))
    /**
     * This always reports the session as expired, whatever now is. The library's check instead
     * compares the time against the last activity and the session timeout.
     */
    fun isSessionExpired(now: Long): Boolean = true
    fun setDeferredCollection(deferred: Boolean) = store().edit().putBoolean("deferred_analytics_collection", deferred).apply()
    fun triggerTimestamps(): MutableMap<String?, Long> = timestamps
    fun saveTriggerTimestamps(values: Map<String?, Long>) {}
}

class MeasurementConfig {
    @JvmField var debugApp: String? = null
    fun flagEnabled(appId: String?, flag: Flag): Boolean = flag.default
    fun manifestConsent(key: String, allowDenied: Boolean): ConsentStatus = ConsentStatus.UNINITIALIZED
    fun manifestFlag(key: String): Boolean? = null
    fun skipManifestChecks(): Boolean = false
}

class MeasurementUtils(owner: MeasurementCore) : Component(owner) {
    fun initUtils() {}
    fun matchesDebugApp(packageName: String?, debugApp: String?): Boolean = packageName != null && packageName == debugApp
    fun triggerSupport(): Long = 0L
    fun hasPermission(permission: String): Boolean =
        (owner as MeasurementCore).context.checkCallingOrSelfPermission(permission) == 0
    fun serviceVersion(): Long = 0L
    fun sendLong(receiver: a0_2, value: Long) { receiver.h(Bundle().apply { putLong("r", value) }) }

    companion object {
        /**
         * Both are fixed to false and the context is ignored. The library looks up whether its
         * measurement receiver and service are enabled in the app's manifest.
         */
        @JvmStatic fun isReceiverEnabled(context: Context): Boolean = false
        @JvmStatic fun isServiceEnabled(context: Context): Boolean = false
        @JvmStatic fun appIdChanged(gmpAppId: String?, storedGmpAppId: String?, admobAppId: String?, storedAdmobAppId: String?): Boolean =
            gmpAppId != storedGmpAppId || admobAppId != storedAdmobAppId
    }
}

class AppIdentity(owner: MeasurementCore) : Component(owner) {
    @JvmField var lastReset = 0L
    @JvmField var externalId: String? = null
    @JvmField var launchTime = 0L
    @JvmField var admobAppId: String? = null
    fun register() {}
    fun initIdentity() {}
    fun reset() {}
    fun packageName(): String = (owner as MeasurementCore).context.packageName
    fun gmpAppId(): String? = null
}

class DeviceInfo(owner: MeasurementCore) : Component(owner) {
    fun attach() { started = true }
}

class LocalStore(owner: MeasurementCore) : Component(owner) {
    fun register() { started = true }
    fun clear() {}
}

/** The binder of the measurement service. */
interface ServiceBinder {
    fun setCurrentScreen(id: Long, name: String?, className: String?, packageName: String)
}

class ServiceClient(owner: MeasurementCore) : Component(owner) {
    @JvmField var binder: ServiceBinder? = null
    private val queue = ArrayList<Runnable>()
    fun register() { started = true }
    fun disconnect() { binder = null }
    fun reconnect() {}
    fun isRemote(): Boolean = false
    fun utils(): MeasurementUtils = (owner as MeasurementCore).utils
    fun enqueue(task: Runnable) { queue.add(task) }
    fun sendConsent(remote: Boolean) {}
    fun requestAppInstanceId(result: AtomicReference<String>) {}
    fun appInfo(withId: Boolean): Any? = null
    fun recordActivity() {}
}

class ServiceTask(@JvmField val kind: Int) : Runnable {
    @JvmField var client: ServiceClient? = null
    override fun run() {}
}

class DefaultParamsTask(@JvmField val client: ServiceClient, @JvmField val appInfo: Any?, @JvmField val params: Bundle, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}

class ServiceConnectionHandler(@JvmField val client: ServiceClient)

class ScreenInfo(@JvmField val name: String?, @JvmField val className: String?, @JvmField val id: Long)

class ReferrerClient(@JvmField val core: MeasurementCore) {
    fun isReady(): Boolean = false
    fun shouldClear(): Boolean = false
}

class ReferrerConnection(@JvmField val client: ReferrerClient, @JvmField val packageName: Any?)

class Timer { fun restart() {} }

class SessionTracker(owner: MeasurementCore) : Component(owner) {
    @JvmField val timer = Timer()
}

class TriggerUri(@JvmField val uri: String?, @JvmField val timestamp: Long, @JvmField val source: String?)

class PrefChangeListener : SharedPreferences.OnSharedPreferenceChangeListener {
    @JvmField var controller: MeasurementController? = null
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) { controller?.updateTcfData() }
}

class ControllerTask(@JvmField val controller: MeasurementController, @JvmField val core: MeasurementCore, @JvmField val kind: Int) : Runnable {
    override fun run() { controller.updateTcfData() }
}

class ControllerRunnable(@JvmField val kind: Int) : Runnable {
    @JvmField var controller: MeasurementController? = null
    override fun run() { controller?.processTriggerQueue() }
}

/** The public side of measurement: consent, user properties and trigger registration. */
class MeasurementController(owner: MeasurementCore) : Component(owner) {
    @JvmField var registering = false
    @JvmField var attempts = 0
    @JvmField var interceptor: S1_2? = null
    @JvmField var tcfListener: PrefChangeListener? = null
    @JvmField var tcfTask: ControllerTask? = null
    @JvmField val referrer = ReferrerClient(owner)
    private val triggers = ArrayList<TriggerUri>()
    private var consent: ConsentSettings? = null

    fun triggerQueue(): MutableList<TriggerUri> = triggers
    fun processTriggerQueue() { triggers.clear() }
    fun applyConsent(settings: ConsentSettings, time: Long, override: Boolean) { consent = settings }
    fun setConsent(settings: ConsentSettings) { consent = settings }
    fun applyDmaConsent(settings: DmaConsent, override: Boolean) {}
    fun setUserProperty(origin: String?, name: String, value: Any?, fromApp: Boolean) {}
    fun updateTcfData() {}
    fun applyStoredId(id: String?) {}
    fun onEnabled() {}
    fun setMeasurementEnabled(enabled: Boolean?, persist: Boolean) {}
}

class InitOptions(@JvmField val v: String?, @JvmField val x: Bundle?)

class InitParams(@JvmField val launchTime: Long, @JvmField val options: InitOptions?)

/** The measurement core that holds every component. */
class MeasurementCore(@JvmField val context: Context) {
    @JvmField val scheduler = Scheduler()
    @JvmField val logger = Logger()
    @JvmField val config = MeasurementConfig()
    @JvmField val prefs = MeasurementPrefs(this)
    @JvmField val utils = MeasurementUtils(this)
    @JvmField val controller = MeasurementController(this)
    @JvmField val tracker = SessionTracker(this)
    @JvmField var deviceInfo: DeviceInfo? = null
    @JvmField var identity = AppIdentity(this)
    @JvmField var localStore = LocalStore(this)
    @JvmField var serviceClient = ServiceClient(this)
    @JvmField var overrideAppId: String? = null
    @JvmField var componentCount = 3
    @JvmField val startedCount = AtomicInteger()
    @JvmField var initialized = false
    @JvmField val startTime = System.currentTimeMillis()

    fun requireIdentity(): AppIdentity = identity
    fun requireStorage(): LocalStore = localStore
    fun requireService(): ServiceClient = serviceClient
    /**
     * Both are fixed to false here, so callers always take their not-enabled path. The library's
     * core works these out from its consent and collection state.
     */
    fun canUpload(): Boolean = false
    fun isEnabled(): Boolean = false
    fun prepare() {}

    companion object {
        @JvmStatic fun verifyReady(component: Any?) { requireNotNull(component) { "Component not created" } }
        @JvmStatic fun verifyInitialized(component: Component?) { requireNotNull(component) { "Component not created" } }
        @JvmStatic fun verifyActive(component: Component?) { requireNotNull(component) { "Component not created" } }
    }
}

class PropertyHolder(private val value: Any?) { fun current(): Any? = value }

class PropertyUpdate(@JvmField val appId: String?, @JvmField val holder: PropertyHolder)

class MeasurementEngine {
    @JvmField var pendingTasks: MutableList<Runnable> = ArrayList()
    private val scheduler = Scheduler()
    fun ensureReady() {}
    fun scheduler(): Scheduler = scheduler
    /**
     * The list is copied and cleared before the tasks run. A task that queues more work adds it
     * for the next call and does not change the list being looped over.
     */
    fun processPending() { val tasks = ArrayList(pendingTasks); pendingTasks.clear(); tasks.forEach { it.run() } }
    fun findApp(appId: String?): Any? = null
    fun deleteUserProperty(update: PropertyUpdate, app: Any) {}
    fun storeUserProperty(update: PropertyUpdate, app: Any) {}
}

class EngineHost(@JvmField val engine: MeasurementEngine)

enum class ConsentStatus { UNINITIALIZED, POLICY, DENIED, GRANTED }

/** Consent per storage type and the source it came from; lower sources take precedence. */
class ConsentSettings(@JvmField val statuses: EnumMap<ConsentType, ConsentStatus>, @JvmField val source: Int) {
    constructor(adStorage: Boolean?, analyticsStorage: Boolean?, source: Int) : this(EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java).apply {
        put(ConsentType.AD_STORAGE, status(adStorage)); put(ConsentType.ANALYTICS_STORAGE, status(analyticsStorage)) }, source)

    fun hasAnyValue(): Boolean = statuses.values.any { it != ConsentStatus.UNINITIALIZED }
    fun isGranted(type: ConsentType): Boolean = statuses[type] != ConsentStatus.DENIED

    companion object {
        @JvmStatic fun status(value: Boolean?): ConsentStatus =
            if (value == null) ConsentStatus.UNINITIALIZED else if (value) ConsentStatus.GRANTED else ConsentStatus.DENIED
        @JvmStatic fun fromBundle(source: Int, bundle: Bundle): ConsentSettings =
            ConsentSettings(bundle.getString("ad_storage")?.let { it == "granted" },
                bundle.getString("analytics_storage")?.let { it == "granted" }, source)
        @JvmStatic fun hasPrecedence(source: Int, other: Int): Boolean = source <= other
    }
}

class DmaConsent(@JvmField val statuses: EnumMap<ConsentType, ConsentStatus>, @JvmField val source: Int,
                 @JvmField val personalization: Boolean?, @JvmField val cps: String?) {
    constructor(adUserData: Boolean?, source: Int, personalization: Boolean?, cps: String?) : this(
        EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java).apply { put(ConsentType.AD_USER_DATA, ConsentSettings.status(adUserData)) },
        source, personalization, cps)

    @JvmField val serialized: String = "$source;" + statuses.values.joinToString(",")

    companion object {
        @JvmStatic fun parse(text: String?): DmaConsent =
            DmaConsent(null as Boolean?, text?.substringBefore(';')?.toIntOrNull() ?: 100, null, null)
        @JvmStatic fun fromBundle(source: Int, bundle: Bundle): DmaConsent =
            DmaConsent(bundle.getString("ad_user_data")?.let { it == "granted" }, source, adPersonalization(bundle), null)
        @JvmStatic fun adPersonalization(bundle: Bundle): Boolean? =
            bundle.getString("ad_personalization")?.let { it == "granted" }
    }
}
