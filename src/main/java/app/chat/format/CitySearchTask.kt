/*
 * Runs as a TimerTask that sends a city search for the typed query. It posts "q" to the searchCity
 * method under api/services, plus "M"=1 while regions are visible. The success result passes
 * through LocationCallback kind 1 into CallbackDispatcher kind 9 for the selector view.
 */
package app.chat.format

import android.text.TextUtils
import app.chat.async.LocationCallback
import app.chat.callbacks.CallbackDispatcher
import app.upload.RequestParams
import com.alladex.app.cyrinex.classes.api.ApiRequest
import java.util.TimerTask

class CitySearchTask(
    private val selectorView: CitySelectorView,
    private val query: CharSequence) :
    TimerTask()
{

    override fun run() {
        // The selector's debounce timer is cancelled before the query is checked, so even an empty
        // query stops it.
        selectorView.debounceTimer.cancel()
        if (TextUtils.isEmpty(query)) {
            return
        }

        val searchQuery = query.toString()
        val regionsVisible = selectorView.regionsVisible
        val callback = CallbackDispatcher(9, selectorView)
        val params = RequestParams()
        params.add("q", searchQuery)
        if (regionsVisible) {
            params.add("M", 1)
        }

        val request = ApiRequest.request(ApiRequest.path("api/services"), "searchCity", params)
        request.successCallback = LocationCallback(callback, 1)
        request.execute()
    }

}
