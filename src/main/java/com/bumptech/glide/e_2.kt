package com.bumptech.glide

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import app.upload.RequestParams
import config.AppConfig
import java.util.Collections
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The app's request helper (its place in this package is only a name): builds endpoint URLs on
 * the configured domain, makes the API POST requests, and turns the server's error answers into
 * text.
 */
object e_2 {

    // "api/chat" -> "https://<domain>/api/chat/"; ApiRequest appends "<action>/".
    @JvmStatic
    fun t(path: String): String = "https://" + AppConfig.domain + "/" + path + "/"

    // A form POST of params (which always carry Android=1) to endpoint + action, sent with the
    // app's user agent; callbacks are set by the caller before execute().
    @JvmStatic
    fun L(endpoint: String, action: String?, params: RequestParams?): ApiRequest {
        val request = ApiRequest()
        request.endpoint = endpoint
        request.action = action
        request.requestType = 1
        request.formBody = params ?: RequestParams()
        request.userAgent = SpacesChatsApp.instance?.userAgent
        return request
    }

    // The text of an error answer: the server's own "message" when it sends one, else the text
    // for its code.
    @JvmStatic
    fun w(json: JSONObject?): String {
        val message = json?.optString("message", "") ?: ""
        if (message.isNotEmpty()) return message
        return v(json?.optInt("code", -1) ?: -1)
    }

    // The text for an API code, from the "<Group>_<CONSTANT>" strings ApiRequest mapped at start.
    @JvmStatic
    fun v(code: Int): String {
        val id = ApiRequest.errorMessageIds.get(code, 0)
        val app = SpacesChatsApp.instance
        if (id != 0 && app != null) return app.getString(id)
        return "Error $code"
    }

    // kotlin-reflect's extractTypeParametersFromUpperBounds, which its type eraser reaches under this
    // name: gathers into the type parameters that type's bounds reach, root itself left out.
    @JvmStatic
    fun r(type: Any?, root: Any?, into: MutableSet<W8.S_2>, visited: Set<*>?) {
        if (type is W8.S_2 && type != root && (visited == null || !visited.contains(type))) {
            into.add(type)
        }
    }

    // A finished list builder as a read-only list (the standard library's build()).
    @JvmStatic
    fun c(builder: MutableList<*>): List<Any?> = builder.toList()

    // A one-element list.
    @JvmStatic
    fun <T> I(element: T): List<T> = Collections.singletonList(element)

    // Cancels the running and queued requests tagged with tag.
    @JvmStatic
    fun d(tag: String?) {
        val clients: List<OkHttpClient?> = listOf(ApiRequest.client, ApiRequest.cachedClient, ApiRequest.plainClient)
        for (client in clients) {
            if (client == null) continue
            for (call in client.dispatcher.runningCalls() + client.dispatcher.queuedCalls()) {
                if (call.request().tag() == tag) call.cancel()
            }
        }
    }
}
