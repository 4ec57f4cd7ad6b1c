// Stand-in for the Facebook SDK's activity event body (app.attach.UrlOrInstallPingTask, type 1, a path
// only that SDK reaches): the JSON of an install event with the device's ids.
package events

import android.content.Context
import attribution.AttributionIds
import org.json.JSONObject

enum class ActivityType(@JvmField val eventName: String) {
    MOBILE_INSTALL_EVENT("MOBILE_APP_INSTALL")
}

object EventJson {
    @JvmStatic
    fun build(type: ActivityType, ids: AttributionIds?, anonymousId: String?, limitTracking: Boolean, context: Context): JSONObject {
        val json = JSONObject()
        json.put("event", type.eventName)
        ids?.attributionId?.let { json.put("attribution", it) }
        ids?.advertiserId?.let { json.put("advertiser_id", it) }
        json.put("anon_id", anonymousId)
        json.put("application_tracking_enabled", !limitTracking)
        json.put("application_package_name", context.packageName)
        return json
    }
}
