package callbacks

import android.util.Log
import com.alladex.app.cyrinex.classes.api.ApiRequest
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * OkHttp callback of an ApiRequest sent asynchronously: the answer goes through the request's
 * own handleResponse, as on the synchronous path; a transport failure reaches errorCallback as
 * code 200 with no JSON, as there.
 */
class ApiCallback(val host: String, val request: ApiRequest, val quiet: Boolean, val kind: Int) : Callback {
    override fun onResponse(call: Call, response: Response) {
        request.handleResponse(host, call, response)
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.e("ERROR", "Bad async request $e $host")
        @Suppress("UNCHECKED_CAST")
        if (!quiet) (request.errorCallback as ((Int, JSONObject?) -> Any?)?)?.invoke(200, null)
    }
}
