package logging

import android.content.Context
import android.util.Log
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Small helpers the requests and models share: logging a parse failure under a tag, and filling
 * request params (the session key "CK", two values at once). The callers give the value first,
 * then the target, then its key.
 */
object Logger2 {

    // A model's JSON parse failure, e.g. ("LINK MODEL ERROR ", e, "ERROR").
    @JvmStatic
    fun logError(message: String?, error: Throwable?, tag: String?) {
        Log.e(tag ?: "ERROR", message ?: "", error)
    }

    @JvmStatic
    fun log(message: String?, error: Throwable?, tag: String?) = logError(message, error, tag)

    @JvmStatic
    fun logException(message: String?, error: Throwable?, tag: String?) = logError(message, error, tag)

    @JvmStatic
    fun error(message: String?, error: Throwable?, tag: String?) = logError(message, error, tag)

    @JvmStatic
    fun t(message: String?, error: Throwable?, tag: String?) = logError(message, error, tag)

    // A progress line of a background job.
    @JvmStatic
    fun log(message: String?) {
        Log.i("Spaces", message ?: "")
    }

    // An unexpected value, e.g. (5, "Unknown focus change type: ", "AudioFocusManager").
    @JvmStatic
    fun warn(value: Any?, message: String?, tag: String?) {
        Log.w(tag, message + value)
    }

    @JvmStatic
    fun concat(first: String?, second: String?): String = first + second

    // Puts the session key (the user's, or the guest key) into params under key.
    @JvmStatic
    fun addSessionKey(app: Context?, params: RequestParams, key: String) {
        val instance = (app as? SpacesChatsApp) ?: SpacesChatsApp.instance!!
        params.add(key, instance.getSessionKey())
    }

    @JvmStatic
    fun addKey(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun sign(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun log(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun putParam(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun attachKey(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun fillParams(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun fill(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun appendKey(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun addTo(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun putAccountKey(app: Context?, params: RequestParams, key: String) = addSessionKey(app, params, key)

    @JvmStatic
    fun putIds(value: Any, params: RequestParams, key: String, value2: Any, key2: String) = addPair(value, params, key, value2, key2)

    // The key itself is already at hand.
    @JvmStatic
    fun putKey(sessionKey: String?, params: RequestParams, key: String) {
        params.add(key, sessionKey ?: "")
    }

    // Two values at once: value to key, then value2 to key2.
    @JvmStatic
    fun addPair(value: Any, params: RequestParams, key: String, value2: Any, key2: String) {
        params.add(key, value)
        params.add(key2, value2)
    }

    @JvmStatic
    fun addObject(value: Any, params: RequestParams, key: String, value2: Any, key2: String) = addPair(value, params, key, value2, key2)

    @JvmStatic
    fun logRequest(value: Any, params: RequestParams, key: String, value2: Any, key2: String) = addPair(value, params, key, value2, key2)

    @JvmStatic
    fun applyPaging(value: Any, params: RequestParams, key: String, value2: Any, key2: String) = addPair(value, params, key, value2, key2)

    @JvmStatic
    fun applyParam(value: Any, params: RequestParams, key: String, value2: Any, key2: String) = addPair(value, params, key, value2, key2)
}
