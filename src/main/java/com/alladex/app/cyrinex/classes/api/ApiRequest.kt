/*
 * Builds, sends and interprets calls to the site's JSON API over OkHttp. A caller fills an
 * ApiRequest's fields and callbacks and calls execute, which builds a GET or POST, picks a client,
 * then either enqueues the call or runs it on the calling thread and passes the answer to
 * handleResponse. handleResponse parses the JSON, handles the session-wide result codes (logout,
 * auth failure, captcha) itself, and hands code 0 to the success handlers and any other answer to
 * the error handler or an alert. The companion builds the shared clients and a code-to-message
 * table once, from the application instance. AuthState's authFailed flag carries an auth failure
 * from one answer to the next.
 */
package com.alladex.app.cyrinex.classes.api

import android.net.Uri
import android.os.Looper
import android.text.Html
import android.util.Log
import android.util.SparseIntArray
import android.widget.Toast
import callbacks.ApiCallback
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MainActivity
import config.RuntimeConstants
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import app.upload.UserAgentInterceptor as ApiInterceptor
import network.AuthNoticeTask
import network.DownloadProgressInterceptor
import app.upload.JsonResponseTask as FormDialogTask
import app.upload.RequestParams
import app.upload.UploadRequestBody
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import app.multi.DelegatingHelper as UploadProgressListener
import app.multi.DelegatingHelper as SharedCookieJar
import app.core.DispatchRunnable as CaptchaTask
import util.AuthState
import util.MimeTypes

/**
 * Holds one request's settings and callbacks; execute reads every field at call time, so they must
 * all be set before it runs.
 */
class ApiRequest {
    /**
     * Base address of the call. execute appends the action and a slash, so endpoint E with action
     * "get" becomes E + "get/", and a null action leaves E as it is.
     */
    @JvmField
    var endpoint: String? = null
    @JvmField
    var action: String? = null
    /**
     * When set, replaces the User-Agent header of this request only.
     */
    @JvmField
    var userAgent: String? = null
    /**
     * Despite its name, a set value replaces the whole URL built from endpoint and action; no
     * Referer header is sent, and the host passed on to the callbacks still comes from the
     * endpoint URL.
     */
    @JvmField
    var referer: String? = null
    /**
     * 1 posts formBody; 2 with a progress callback downloads through a client of its own; any
     * other value sends a plain GET.
     */
    @JvmField
    var requestType: Int = 0
    /**
     * Required when requestType is 1; each field with neither a file nor a URI must have a
     * non-null value, or the !! in execute throws.
     */
    @JvmField
    var formBody: RequestParams? = null
    /**
     * When set, it receives the raw OkHttp response or failure in place of the success and error
     * callbacks. Codes 1001, 1006 and 1 are still handled by handleResponse first.
     */
    @JvmField
    var listener: Callback? = null
    /**
     * Lets a request run synchronously even on the main thread; off the main thread, a request is
     * synchronous anyway unless forceAsync is set.
     */
    @JvmField
    var mainThreadAllowed: Boolean = false
    /**
     * Enqueues the call whatever the thread, overriding mainThreadAllowed.
     */
    @JvmField
    var forceAsync: Boolean = false
    /**
     * Receives the HTTP status (for example 200), not the JSON "code" field, together with the
     * parsed answer of a code-0 reply.
     */
    @JvmField
    var successCallback: ((Int, JSONObject) -> Any?)? = null
    @JvmField
    var extraCallback: ((Int, JSONObject) -> Any?)? = null
    /**
     * Receives the HTTP status and parsed body of every answer that is not code 0 and is not
     * handled earlier; after a synchronous network failure it gets 200 and no JSON.
     */
    @JvmField
    var errorCallback: ((Int, JSONObject) -> Any?)? = null
    /**
     * The progress callback. Setting it makes a POST wrap its body, and makes a type-2 request
     * switch to a download client.
     */
    @JvmField
    var retryCallback: ((Long, Long) -> Unit)? = null
    // Runs on a code-0 answer before successCallback, so a request can carry both (an upload's
    // stored-file handler and its tag clearing).
    @JvmField
    var responseHandler: ((Int, JSONObject) -> Any?)? = null
    // The OkHttp tag of the call, by which cancelRequests finds it (an upload's loading tag).
    @JvmField
    var progressTag: String? = null
    // Sent through the client with the response cache, so a cached answer may serve it.
    @JvmField
    var useCachedResult: Boolean = false

    // Other names the callers use for the callbacks and the form above. The handlers take the
    // parsed answer; their own result, if any, is dropped.
    var onSuccess: ((Int, JSONObject) -> Any?)? by this::successCallback
    var onResult: ((Int, JSONObject) -> Any?)? by this::successCallback
    var successHandler: ((Int, JSONObject) -> Any?)? by this::successCallback
    var callback: ((Int, JSONObject) -> Any?)? by this::successCallback
    var onError: ((Int, JSONObject) -> Any?)? by this::errorCallback
    var successListener: ((Int, JSONObject) -> Any?)? by this::successCallback
    var errorListener: ((Int, JSONObject) -> Any?)? by this::errorCallback
    var errorHandler: ((Int, JSONObject) -> Any?)? by this::errorCallback
    // The error handling a request asks for by name (support.ErrorBehavior), run as its error callback.
    var errBehavior: ((Int, JSONObject) -> Any?)? by this::errorCallback
    // A synchronous request runs on the calling thread, the main one included.
    var syncMode: Boolean by this::mainThreadAllowed
    // A loader's request: it runs on the calling thread, so every callback has run by the time
    // execute() returns and the loader can rethrow the failure its error callback stored.
    var triggerAllCallbacks: Boolean by this::mainThreadAllowed
    // Bytes done and total of an upload or download.
    var progressCallback: ((Long, Long) -> Unit)? by this::retryCallback
    var progressListener: ((Long, Long) -> Unit)? by this::retryCallback
    var params: RequestParams? by this::formBody

    fun setSuccessCallback(value: ((Int, JSONObject) -> Any?)?) {
        successCallback = value
    }

    fun send() = execute()

    companion object {
        // The source file the API helpers name before building a request; nothing sends it.
        const val SRCFile = "ApiRequest.kt"

        // Cancels the running and queued calls sent under tag.
        @JvmStatic
        fun cancelRequests(tag: String) = com.bumptech.glide.e_2.d(tag)

        // The request builder and the site address of an API path, under the names the city
        // search uses (e_2.L and e_2.t).
        @JvmStatic
        fun request(endpoint: String, action: String?, params: app.upload.RequestParams?): ApiRequest =
            com.bumptech.glide.e_2.L(endpoint, action, params)

        @JvmStatic
        fun path(path: String): String = com.bumptech.glide.e_2.t(path)

        // create gives the same result as request, and url and buildUrl the same as path; they are
        // only further names for the same two calls.
        @JvmStatic
        fun create(endpoint: String, action: String?, params: app.upload.RequestParams?): ApiRequest =
            com.bumptech.glide.e_2.L(endpoint, action, params)

        @JvmStatic
        fun url(path: String): String = com.bumptech.glide.e_2.t(path)

        @JvmStatic
        fun buildUrl(path: String): String = com.bumptech.glide.e_2.t(path)

        // The client for requests without useCachedResult. It must be set before such a request
        // runs: an async request with no client sends nothing, and a synchronous one throws from
        // execute.
        @JvmField
        var client: OkHttpClient? = null
        // Read by reflection in init; it stays null when that read fails.
        @JvmField
        val failureCode: Int?
        @JvmField
        val errorMessageIds: SparseIntArray = SparseIntArray()
        // The error texts by status code, under the name the sticker load reads them by.
        val statusCodes: SparseIntArray get() = errorMessageIds
        // handleResponse tests the answer's content type for equality with this value, so only a
        // body declared with exactly this type is parsed as JSON.
        @JvmField
        val jsonMediaType: MediaType?
        @JvmField
        val cachedClient: OkHttpClient
        // Built like cachedClient, with its own cookie jar, but without a response cache and with
        // interceptor argument 1.
        @JvmField
        val plainClient: OkHttpClient

        init {
            // Runs once, when the companion is first touched; SpacesChatsApp.instance must already
            // be set, or the !! below throws.
            val cachedBuilder = OkHttpClient().newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .cookieJar(SharedCookieJar(13))
            val cacheDir: File = SpacesChatsApp.instance!!.cacheDir
            // The response cache lives directly in the app's cache directory, with this many bytes
            // as its maximum size.
            cachedBuilder.cache(Cache(cacheDir, 209715200L))
            cachedBuilder.addInterceptor(ApiInterceptor(0))
            cachedClient = cachedBuilder.build()

            plainClient = OkHttpClient().newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .cookieJar(SharedCookieJar(13))
                .addInterceptor(ApiInterceptor(1))
                .build()

            jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
            // Fills errorMessageIds from the app's resources, which is why it also needs the
            // application instance.
            classesInit()
            var code: Int? = null
            try {
                // If the field is missing or unreadable, the exception is only logged, and
                // failureCode is null.
                code = RuntimeConstants::class.java.getField("a").getInt(null)
            } catch (ex: Exception) {
                Log.e("ERROR", "NO FIELD $ex")
            }
            failureCode = code
        }

        // Maps every API code constant to the string resource named "<Group>_<CONSTANT>".
        private fun classesInit() {
            // Only the nested classes of ApiConst.API_CODE are walked; each one is a group, and
            // its simple name becomes the resource-name prefix.
            val classes = ApiConst.API_CODE::class.java.classes
            for (c in classes) {
                val className = c.simpleName
                val fields = c.declaredFields
                for (f in fields) {
                    try {
                        // For example, constant FAILED in group Auth looks up the string named
                        // "Auth_FAILED".
                        val stringIdName = "${className}_${f.name}"
                        // getIdentifier returns 0 when no such string exists, so those codes map
                        // to 0. A field that is not a static int throws in getInt and is skipped
                        // by the catch. A code declared in two groups keeps whichever resource is
                        // stored last.
                        val resourceIdentifier: Int = SpacesChatsApp.instance!!.resources.getIdentifier(stringIdName, "string", SpacesChatsApp.instance!!.packageName)
                        errorMessageIds.put(f.getInt(null), resourceIdentifier)
                    } catch (ignored: Exception) {
                    }

                }
            }
        }
    }

    // The same start, under the name some models call it by.
    fun exec() = execute()

    fun execute() {
        // With no network, execute returns without sending anything or invoking any callback.
        if (!SpacesChatsApp.instance!!.isNetworkAvailable()) {
            return
        }
        // A null endpoint is rendered as the text "null", which does not parse as an HTTP URL, so
        // such a request stops at the log below.
        var endpointUrl: String = this.endpoint + (if (action != null) "$action/" else "")
        val url: HttpUrl? = endpointUrl.toHttpUrlOrNull()

        if (url == null) {
            Log.e("ERROR", "Problem with action url $endpoint, $action")
            return
        }
        val builder = Request.Builder().url(url)
        builder.headers(Headers.Builder().add("x-proxy", "spaces").build())

        // Held through a weak reference that the branches below may repoint. A null client makes
        // the async branch skip the call.
        var clientRef: Reference<OkHttpClient?> = WeakReference(if (useCachedResult) cachedClient else client)

        // A POST sends either a multipart body or a URL-encoded form, chosen by the params'
        // multipart flag.
        if (requestType == 1) {
            val params = formBody!!
            val requestBody: RequestBody
            if (params.multipart) {
                val multipartBuilder = MultipartBody.Builder()
                    .setType("multipart/form-data".toMediaTypeOrNull()!!)
                for (param in formBody!!.params) {
                    val file = param.file
                    if (file != null) {
                        try {
                            // URLEncoder form-encodes the name, so "my photo.jpg" is sent as
                            // "my+photo.jpg". UTF-8 is always supported on the JVM, so the catch
                            // below does not drop parts in practice.
                            val fileName = URLEncoder.encode(file.name, "utf-8")
                            val mediaType = MimeTypes.fromUri(Uri.fromFile(file)).toMediaTypeOrNull()
                            val fileBody = UploadRequestBody(mediaType, 2, file)
                            multipartBuilder.addPart(MultipartBody.Part.createFormData(param.name, fileName, fileBody))
                        } catch (ignored: UnsupportedEncodingException) {
                        }
                    } else if (param.uri == null) {
                        // A field with neither a file nor a URI is a text part and must have a
                        // value.
                        multipartBuilder.addFormDataPart(param.name, param.value!!)
                    } else {
                        try {
                            // A URI field is streamed from the content resolver, and its name
                            // comes from param.fileName rather than from the URI.
                            val stream = SpacesChatsApp.instance!!.contentResolver.openInputStream(param.uri!!)
                            val streamBody = UploadRequestBody(param, 1, stream)
                            val fileName = URLEncoder.encode(param.fileName, "utf-8")
                            multipartBuilder.addPart(MultipartBody.Part.createFormData(param.name, fileName, streamBody))
                        } catch (ignored: UnsupportedEncodingException) {
                        }
                    }
                }
                requestBody = multipartBuilder.build()
            } else {
                val formBuilder = FormBody.Builder()
                for (param in formBody!!.params) {
                    // A URL-encoded form sends only name and value; any file or URI on a param is
                    // ignored here.
                    formBuilder.add(param.name, param.value!!)
                }
                requestBody = formBuilder.build()
            }

            // With a progress callback, the built body is posted inside an UploadRequestBody
            // wrapper whose listener is made from this request, instead of being posted directly.
            if (retryCallback != null) {
                val progressListener = UploadProgressListener(7, this)
                val progressBody = UploadRequestBody()
                progressBody.delegate = requestBody
                progressBody.listener = progressListener
                builder.post(progressBody)
            } else {
                builder.post(requestBody)
            }
        } else if (requestType == 2 && retryCallback != null) {
            // A fresh client with only the progress network interceptor; it has none of the shared
            // cookie jar, cache or ApiInterceptor.
            val downloadClient = OkHttpClient.Builder()
                .addNetworkInterceptor(DownloadProgressInterceptor(this))
                .build()
            clientRef = WeakReference(downloadClient)
        }

        val agent = userAgent
        if (agent != null) {
            builder.header("User-Agent", agent)
        }
        val overrideUrl = referer
        if (overrideUrl != null) {
            // Replaces the URL set at the start; OkHttp's builder throws IllegalArgumentException
            // if the string is not an HTTP URL.
            builder.url(overrideUrl)
        }
        // The tag cancelRequests matches on; a null progressTag leaves the call untagged.
        builder.tag(progressTag)
        val request = builder.build()
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        val host = url.host
        // Read as (main thread and not allowed) or forceAsync. So forceAsync always enqueues, a
        // background thread otherwise runs synchronously, and the main thread does so only when
        // mainThreadAllowed is set.
        if (onMainThread && !mainThreadAllowed || forceAsync) {
            val httpClient = clientRef.get()
            if (httpClient != null) {
                // Without a listener, an ApiCallback built from the host and this request receives
                // the async result.
                httpClient.newCall(request).enqueue(listener ?: ApiCallback(host, this, false, 3))
            }
        } else {
            var response: Response? = null
            var call: Call? = null
            try {
                call = clientRef.get()!!.newCall(request)
                response = call.execute()
                // Only in this synchronous path does execute itself call handleResponse;
                // handleResponse closes the response in its own finally block as well.
                handleResponse(host, call, response)
            } catch (e: IOException) {
                Log.e("ERROR", "Bad sync request $e $host")
                val currentListener = listener
                if (currentListener != null) {
                    // If newCall itself failed there is no call, and a set listener is not told
                    // anything.
                    if (call != null) {
                        currentListener.onFailure(call, e)
                    }
                } else {
                    val onError = errorCallback
                    if (onError != null) {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            (onError as (Int, JSONObject?) -> Any?).invoke(200, null)
                        } catch (ex: JSONException) {
                            Log.e("ERROR", "ERROR IN API $endpoint$formBody $ex")
                        }
                    }
                }
            } finally {
                response?.close()
            }
        }
    }


    @Throws(IOException::class)
    fun handleResponse(host: String, call: Call, response: Response) {
        var responseString = ""
        try {
            // A response without a body ends here with no callback; the finally block still closes
            // it.
            val body = response.body ?: return
            val retry = Ref.BooleanRef()
            val successful = response.isSuccessful
            val code = response.code
            var isErrorMode = true
            val text: String
            if (successful) {
                // A successful answer that is not exactly JSON leaves text empty and stays in
                // error mode; building a JSONObject from that empty text then throws and is
                // logged.
                if (jsonMediaType != body.contentType()) {
                    text = ""
                    responseString = text
                } else {
                    text = body.string()
                    responseString = text
                    val json = JSONObject(text)
                    // A present, non-null "time" field updates the app's server time before the
                    // result code is read.
                    if (json.has("time") && !json.isNull("time")) {
                        SpacesChatsApp.instance!!.setServerTime(json.getInt("time"))
                    }
                    // A missing "code" field throws a JSONException, which the outer catch logs,
                    // and no callback runs.
                    val resultCode = json.getInt("code")
                    // 1001 logs out as the app's logout does (the account goes, the LOGOUT broadcast
                    // sends the screens to the login screen) and stores CK unless it is absent ("0").
                    // It returns without invoking any callback.
                    if (resultCode == 1001) {
                        SpacesChatsApp.runOnUi(Runnable { app.attach.AccountSession.getInstance().let { if (it.hasAccount()) it.performLogout(true) } })
                        val cookieKey = json.optString("CK", "0")
                        if (cookieKey != "0") {
                            SpacesChatsApp.instance!!.cookieKey = cookieKey
                        }
                        return
                    }
                    // These actions, and "get" on the sidebar path (compared with what
                    // path("api/sidebar") returns), skip all auth-flag handling below; they still
                    // reach the code-1 and code-0 checks.
                    if (!listOf("getTopCounts", "getCommonLinksInfo", "check", "getAndroidTransferInfo").contains(action)
                        && (endpoint != com.bumptech.glide.e_2.t("api/sidebar") || action != "get")
                    ) {
                        // 1006 sets the shared flag first; sub-cases 3, 7 and 8 return at once,
                        // while any other sub-case falls through to error mode, so the error
                        // handler or an alert still runs.
                        if (resultCode == 1006) {
                            AuthState.getInstance().authFailed = true
                            // The key is read exactly as spelled; if it is missing, getInt throws
                            // and the outer catch ends the handling.
                            val authError = json.getInt("auth_errror")
                            // Sub-case 3 clears the flag again and shows a fixed alert, so a later
                            // answer does not raise the flag-clearing notice.
                            if (authError == 3) {
                                AuthState.getInstance().authFailed = false
                                val activity = SpacesChatsApp.instance!!.currentCallback
                                if (activity != null) {
                                    activity.hideLoading()
                                    activity.closeDialogs()
                                    activity.showAlert(-1, SpacesChatsApp.getStringRes(2132018398), "")
                                }
                                return
                            }
                            // Sub-case 7 shows the lastDigitsForm dialog with this request, unless
                            // the current screen is a BrowserActivity or there is none; the flag
                            // stays set.
                            if (authError == 7) {
                                val activity = SpacesChatsApp.instance!!.currentCallback
                                if (activity != null && activity !is BrowserActivity) {
                                    val form = json.getJSONObject("lastDigitsForm")
                                    SpacesChatsApp.runOnUi(FormDialogTask(activity, form, this, 0))
                                }
                                return
                            }
                            // Sub-case 8 does the same with globalCaptchaForm; unlike
                            // lastDigitsForm, a missing form only skips the dialog.
                            if (authError == 8) {
                                val activity = SpacesChatsApp.instance!!.currentCallback
                                if (activity != null && activity !is BrowserActivity) {
                                    val form = json.optJSONObject("globalCaptchaForm")
                                    if (form != null) {
                                        SpacesChatsApp.runOnUi(FormDialogTask(activity, form, this, 1))
                                    }
                                }
                                return
                            }
                            val activity = SpacesChatsApp.instance!!.currentCallback
                            // A null activity also passes this check, so AuthNoticeTask may be
                            // posted with no activity.
                            if (activity !is MainActivity) {
                                SpacesChatsApp.runOnUi(AuthNoticeTask(activity, 0))
                            }
                            activity?.hideLoading()
                            activity?.closeDialogs()
                        } else if (AuthState.getInstance().authFailed) {
                            AuthState.getInstance().authFailed = false
                            val activity = SpacesChatsApp.instance!!.currentCallback
                            if (activity != null) {
                                activity.hideLoading()
                                activity.closeDialogs()
                                SpacesChatsApp.runOnUi(AuthNoticeTask(activity, 1))
                            }
                        }
                    }
                    // A captcha answer is handed to CaptchaTask on the UI thread together with
                    // this request and the retry flag; no callback runs for this answer.
                    if (resultCode == 1) {
                        val captchaUrl = json.getString("captcha_url")
                        SpacesChatsApp.runOnUi(CaptchaTask(captchaUrl, this, retry, 3))
                        return
                    }
                    // Only code 0 leaves error mode. Every other code that reaches this point,
                    // including 1006, goes to the error handling below.
                    if (resultCode == 0) {
                        val currentListener = listener
                        if (currentListener != null) {
                            currentListener.onResponse(call, response)
                        } else {
                            // With a listener set, neither responseHandler nor successCallback
                            // runs. A JSONException thrown from responseHandler is not caught here
                            // and ends in the outer catch.
                            responseHandler?.invoke(code, json)
                            val onSuccess = successCallback
                            if (onSuccess != null) {
                                try {
                                    onSuccess.invoke(code, json)
                                } catch (ex: JSONException) {
                                    Log.e("ERROR", "ERROR IN API $host$formBody $ex")
                                }
                            }
                        }
                        isErrorMode = false
                    }
                }
            } else {
                // For a non-2xx status, the body is read as is, whatever its content type, and
                // handled as an error.
                text = body.string()
            }
            responseString = text

            // Order of precedence: the listener, then errorCallback, then a message built from the
            // answer, shown as an alert on the current screen or as a toast.
            if (isErrorMode) {
                val currentListener = listener
                if (currentListener != null) {
                    currentListener.onResponse(call, response)
                } else if (errorCallback != null) {
                    try {
                        errorCallback!!.invoke(code, JSONObject(text))
                    } catch (ex: JSONException) {
                        Log.e("ERROR", "ERROR IN API $host$formBody $ex")
                    }

                } else {
                    val c = SpacesChatsApp.instance!!.currentCallback
                    if (c != null) {
                        val msg = com.bumptech.glide.e_2.w(JSONObject(text))
                        // fromHtml with flag 0 turns markup in the message into plain text for the
                        // alert; the toast below shows the text without that step. A non-JSON body
                        // throws before anything is shown.
                        c.showAlert(-1, Html.fromHtml(msg, 0).toString(), "")
                    } else {
                        SpacesChatsApp.instance!!.showToast(
                            Toast.LENGTH_SHORT,
                            com.bumptech.glide.e_2.w(JSONObject(text)),
                        )
                    }
                }
            }
            if (retry.element) {
                try {
                    if (extraCallback != null) {
                        extraCallback!!.invoke(code, JSONObject(text))
                    }
                } catch (ex: JSONException) {
                    Log.e("ERROR", "ERROR IN API $host$formBody $ex")
                }

            }
        } catch (ex: JSONException) {
            // Catches parse failures from every step above, including a non-JSON error body on the
            // alert path; responseString holds whatever text was read before the failure.
            Log.e("ERROR", "Bad api answer $ex, $responseString")
        } finally {
            // Closes the response on every path, the early returns for codes 1001, 1006 and 1
            // included.
            response.close()
        }
    }
}
