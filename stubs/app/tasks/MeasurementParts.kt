// Stand-in for internals of Google's app measurement (play-services-measurement) and its upload
// client that app.tasks.DispatchRunnable's kinds 0-7 name: the event processor and its hub, event
// records, the app info, the service client and its loggers. No app code constructs those kinds; plain
// holders with the members they call, measuring and sending nothing.
package app.tasks

import android.app.job.JobParameters
import android.os.Bundle
import com.google.android.gms.internal.measurement.a0_2
import com.google.android.gms.internal.measurement.d_2
import measurement.ConsentSettings
import measurement.LogLevel
import java.net.HttpURLConnection

/** The app an event or a lookup belongs to. */
class AppInfo(@JvmField val packageName: String?, @JvmField val appId: String?)

/** The loggers of one measurement component. */
class EventLogger {
    @JvmField val verboseLog = LogLevel(2)
    @JvmField val debugLog = LogLevel(3)
    @JvmField val infoLog = LogLevel(4)
    @JvmField val errorLog = LogLevel(6)
    // The channels app.holder.MultiRoleHolder's log dispatch (kind 4) picks by level and origin
    @JvmField val errors = InfoLogger(6)
    @JvmField val warnings = InfoLogger(5)
    @JvmField val serviceWarnings = InfoLogger(5)
    @JvmField val externalWarnings = InfoLogger(5)
    @JvmField val info = InfoLogger(4)
    @JvmField val serviceInfo = InfoLogger(4)
    @JvmField val externalInfo = InfoLogger(4)
    @JvmField val debug = InfoLogger(3)
    @JvmField val verbose = InfoLogger(2)
}

class EventParams(@JvmField val bundle: Bundle) {
    fun toBundle(): Bundle = Bundle(bundle)
}

class EventRecord(@JvmField val name: String, @JvmField val params: EventParams,
                  @JvmField val origin: String?, @JvmField val timestamp: Long)

/** A user or conditional property with its current value. */
class PropertyValue(private val value: Any?) { fun currentValue(): Any? = value }

class EventJob(@JvmField val property: PropertyValue)

class ServiceTask(@JvmField val name: String, private val value: Any?) { fun currentValue(): Any? = value }

class EngineCache {
    private val engines = HashMap<String?, Any?>()
    fun lookup(packageName: String?): Any? = engines[packageName]
}

class HubCore {
    @JvmField val configs: MutableMap<String?, Any?> = HashMap()
    @JvmField val engineCache = EngineCache()
}

/** Where events and properties are stored; here they are only logged. */
class MeasurementHub : MeasurementCore(null) {
    @JvmField val core = HubCore()
    @JvmField val eventUtils = Any()
    @JvmField val serviceUtils = HubServiceUtils(null)
    private val logger = EventLogger()
    fun logger(): EventLogger = logger
    override fun getLogger(): EventLogger = logger
    fun ensureReady() {}
    fun logEventFor(record: EventRecord, appId: String) = logger.verboseLog.logValue(record.name, "Event for $appId")
    fun setConditionalProperty(job: EventJob, app: AppInfo) {}
    fun removeConditionalProperty(job: EventJob, app: AppInfo) {}
    fun setUserProperty(task: ServiceTask, app: AppInfo) {}
    fun removeUserProperty(name: String, app: AppInfo) {}
    // The result of an upload: a failure is logged, nothing is retried
    fun handleNetworkResult(source: String, type: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        if (error != null || type !in 200..299) logger.verboseLog.logValue(source, "Network upload failed: $type")
    }

    companion object {
        @JvmStatic fun ensureInitialized(component: Any?) { requireNotNull(component) { "Component not created" } }
    }
}

class EventProcessor(@JvmField val hub: MeasurementHub) {
    fun logEvent(record: EventRecord, app: AppInfo) = hub.logEventFor(record, app.appId ?: "")
}

object EventUtils {
    @JvmStatic fun toMap(bundle: Bundle, full: Boolean): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }
    @JvmStatic fun toEventRecord(event: d_2): EventRecord {
        val bundle = Bundle()
        event.params.forEach { (key, value) -> bundle.putString(key, value?.toString()) }
        return EventRecord(event.a, EventParams(bundle), "app", event.timestamp)
    }
}

/** Maps an event name of one list to the name at the same place in the other. */
object NameSanitizer {
    @JvmField val sourceNames = arrayOf<String>()
    @JvmField val targetNames = arrayOf<String>()
    @JvmStatic fun mapName(name: String, from: Array<String>, to: Array<String>): String? =
        from.indexOf(name).takeIf { it >= 0 && it < to.size }?.let { to[it] }
}

class InstanceIdPref { @JvmField var value: String? = null; fun store(id: String?) { value = id } }

class ServiceSettings {
    @JvmField val instanceIdPref = InstanceIdPref()
    fun consentState(): ConsentSettings = ConsentSettings(null, null, 100)
}

class Identity { @JvmField var appInstanceId: String? = null; fun setAppInstanceId(id: String?) { appInstanceId = id } }

/** The binder of the measurement service. */
interface MeasurementBinder { fun getAppInstanceId(app: AppInfo): String? }

class ServiceUtils { fun deliverString(value: String?, receiver: a0_2) = receiver.h(Bundle().apply { putString("r", value) }) }

class MeasurementService {
    @JvmField var service: MeasurementBinder? = null
    private val settings = ServiceSettings()
    private val logger = EventLogger()
    private val identity = Identity()
    private val utils = ServiceUtils()
    fun settings(): ServiceSettings = settings
    fun eventLogger(): EventLogger = logger
    fun identity(): Identity = identity
    fun utils(): ServiceUtils = utils
    fun markServiceUsed() {}
    // An event logged by the client itself; here it is only written to the log
    fun logEventInternal(origin: String, name: String, params: android.os.Bundle?, fromApp: Boolean, checkRules: Boolean, timestamp: Long) =
        logger.verbose.logWithTwoArguments("Logging event", name, params)
}

/** Finishes the measurement job service's jobs. */
interface JobRunner { fun finishJob(params: JobParameters) }

class JobServiceDelegate(@JvmField val target: Any?)

/** The upload client's worker; the connection must not run on it. */
class UploadScheduler {
    private val worker: Thread? = null
    fun checkOffThread() { check(Thread.currentThread() !== worker) { "Call expected from worker thread" } }
    fun post(message: Runnable) = message.run()
}

class UploadController(@JvmField val scheduler: UploadScheduler) {
    companion object {
        @JvmStatic fun checkComponent(component: Any?) { requireNotNull(component) { "Component not created" } }
    }
}

/** The result of one upload request, handed to the requester's scheduler. */
class ResponseMessage(@JvmField val kind: Int) : Runnable {
    @JvmField var source: Any? = null
    @JvmField var responseCode = 0
    @JvmField var exception: Exception? = null
    @JvmField var body: ByteArray? = null
    override fun run() {}
}

class NetworkRequester(@JvmField val owner: Any?) {
    fun scheduler(): UploadScheduler = (owner as UploadController).scheduler

    companion object {
        @JvmStatic fun readBody(connection: HttpURLConnection): ByteArray = connection.inputStream.use { it.readBytes() }
    }
}

/** The measurement core as app.tasks.BackgroundTask's kind 0 reads it. */
open class MeasurementCore(@JvmField val engineContext: Any?) {
    private val coreLogger = EventLogger()
    open fun getLogger(): EventLogger = coreLogger
}

/** The hub's service utilities; on the client side their controller is the upload controller. */
class HubServiceUtils(@JvmField val controller: Any?) { fun checkInitialized() {} }
