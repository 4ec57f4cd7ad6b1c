// Stand-in for the Facebook SDK's Graph request factory (app.attach.UrlOrInstallPingTask, type 1, a path
// only that SDK reaches). Sign-in and ad services are not rebuilt: the request is made but not sent.
package requests

import org.json.JSONObject
import sdk.ApiRequest

object RequestFactory {
    @JvmStatic
    fun newPostRequest(token: Any?, path: String, body: JSONObject?, callback: Any?): ApiRequest = ApiRequest(path, body)
}
