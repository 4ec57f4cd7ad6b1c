// Stand-in for more of app measurement's and Crashlytics' internals that app.holder.MultiRoleHolder's library
// kinds implement or call: the log channels and their level map, the network response hook, the consent
// symbols, and Crashlytics' settings transforms. No app code constructs those kinds.
package app.tasks

import android.util.Log
import org.json.JSONObject
import settings.Settings
import settings.SettingsJsonTransform
import timing.CurrentTimeProvider

/** One log channel of the measurement logger, at one android.util.Log priority. */
class InfoLogger(@JvmField val priority: Int) {
    fun log(message: String?) = write(message)
    fun logWithArgument(arg: Any?, message: String?) = write("$message $arg")
    fun logWithTwoArguments(message: String?, arg1: Any?, arg2: Any?) = write("$message $arg1 $arg2")
    fun logWithThreeArguments(message: String?, arg1: Any?, arg2: Any?, arg3: Any?) = write("$message $arg1 $arg2 $arg3")

    private fun write(message: String?) {
        if (Log.isLoggable("FA", priority)) Log.println(priority, "FA", message ?: "")
    }
}

/** The branch each log level ordinal takes: 1 errors, 2 warnings, 3 info, 4 debug, 5 verbose. */
object LevelMap {
    @JvmField val levels = intArrayOf(1, 2, 3, 4, 5)
}

fun interface NetworkResponseHandler {
    fun handleResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}

interface TaskCallback {
    fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}

interface TaskRunner {
    fun priority(): Int
}

/** A consent state as its one-character code gives it. */
enum class SymbolKind { UNINITIALIZED, POLICY, DENIED, GRANTED }

object SymbolLookup {
    // '-' unset, '0' by policy, 'd' denied, 'g' granted (either case)
    @JvmStatic fun lookup(c: Char): SymbolKind = when (c.lowercaseChar()) {
        '0' -> SymbolKind.POLICY
        'd' -> SymbolKind.DENIED
        'g' -> SymbolKind.GRANTED
        else -> SymbolKind.UNINITIALIZED
    }
}

/** Settings without a version of their own: the defaults, cached for an hour. */
open class DefaultSettingsTransform(@JvmField val kind: Int) : SettingsJsonTransform {
    override fun parse(time: CurrentTimeProvider, json: JSONObject): Settings =
        Settings(time.getCurrentTimeMillis() + cacheDurationSeconds(json) * 1000L, json)

    open fun cacheDurationSeconds(json: JSONObject): Long = 3600L
}

/** Version 3 settings: the cache duration comes from the JSON. */
class SettingsTransformV3(kind: Int) : DefaultSettingsTransform(kind) {
    override fun cacheDurationSeconds(json: JSONObject): Long = json.optLong("cache_duration", 3600L)
}
