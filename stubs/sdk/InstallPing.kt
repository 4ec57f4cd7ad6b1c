// Stand-ins for the Facebook SDK's Graph request, its response and its publish error
// (app.attach.UrlOrInstallPingTask, type 1, a path only that SDK reaches). Sign-in and ad services are not
// rebuilt: no request goes out, and executing one answers with an error.
package sdk

import org.json.JSONObject

class InstallPublishException(message: String, cause: Throwable?) : RuntimeException(message, cause)

/** A response: its error, or null when the request succeeded. */
class ApiResponse(@JvmField val error: String?)

/** A Graph POST of body to path. */
class ApiRequest(@JvmField val path: String, @JvmField val body: JSONObject?) {
    fun execute(): ApiResponse = ApiResponse("The Facebook SDK is not part of this app; nothing was sent")
}
