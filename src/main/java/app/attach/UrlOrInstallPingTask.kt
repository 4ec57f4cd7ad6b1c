/*
 * A Runnable with two jobs, chosen by which constructor is used. (value, context) sets type 0,
 * which opens value as a URL through a VIEW intent. (context, value) sets type 1, which posts a
 * mobile install event to "<value>/activities" and records the time of the first successful post
 * in shared preferences. Both constructors take a String and a Context, so argument order alone
 * decides the job.
 */
package app.attach

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import attribution.AttributionLookup
import device.DeviceIds
import events.ActivityType
import events.EventJson
import instrument.InstrumentationUtil
import requests.RequestFactory
import sdk.ApiRequest
import graph.DeviceInfo
import sdk.InstallPublishException

import org.json.JSONException
import org.json.JSONObject

class UrlOrInstallPingTask : Runnable {
    val context: Context?
    val type: Int
    val value: String

    constructor(value: String, context: Context?) {
        this.type = 0
        this.context = context
        this.value = value
    }

    constructor(context: Context?, str: String) {
        this.type = 1
        this.context = context
        this.value = str
    }

    override fun run() {
        val context = context
        val str = value
        when (type) {
            0 -> {
                val parse = Uri.parse(str)
                // The URL is opened only when AppUtils treats it as neither trusted nor a known
                // host. A null context means nothing starts.
                if (!AppUtils.isTrustedUri(parse)) {
                    if (!AppUtils.isKnownHost(parse)) {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(str))
                        context?.startActivity(intent)
                    }
                }
            }
            else -> {
                val appContext = context!!
                // The whole ping is skipped while instrumentation is disabled for DeviceInfo.
                if (!InstrumentationUtil.isDisabled(DeviceInfo)) {
                    try {
                        val attributionIdentifiers = AttributionLookup.fetch(appContext)
                        val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                            "com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE
                        )
                        // Each value has its own key, so timestamps are kept per value. A stored 0
                        // means no successful ping has been recorded.
                        val key = "ping$str"
                        val lastPing: Long = sharedPreferences.getLong(key, 0)
                        val mobileMeasurementEvent: JSONObject?
                        try {
                            mobileMeasurementEvent = EventJson.build(
                                ActivityType.MOBILE_INSTALL_EVENT,
                                attributionIdentifiers,
                                DeviceIds.forContext(appContext),
                                DeviceInfo.getLimitEventAndDeviceInfo(appContext),
                                appContext
                            )
                        } catch (e: JSONException) {
                            // This is an Exception, so the outer catch below receives it and drops
                            // it without logging.
                            throw InstallPublishException(
                                "An error occurred while publishing install.",
                                e
                            )
                        }
                        // For the value "123", the path is "123/activities". Because &&
                        // short-circuits below, the request is executed only when lastPing is 0.
                        // After one success, later runs build the event but never post it.
                        val postRequest: ApiRequest =
                            RequestFactory.newPostRequest(
                                null,
                                String.format("%s/activities", str),
                                mobileMeasurementEvent,
                                null
                            )
                        // Remember the first successful ping
                        if (lastPing == 0L && postRequest.execute().error == null) {
                            val editor: SharedPreferences.Editor = sharedPreferences.edit()
                            editor.putLong(key, System.currentTimeMillis())
                            editor.apply()
                        }
                    } catch (ignored: Exception) {
                    } catch (t: Throwable) {
                        // Only non-Exception throwables, such as Errors, reach this handler and
                        // are logged. Ordinary exceptions are swallowed by the preceding catch.
                        InstrumentationUtil.logError(DeviceInfo, t)
                    }
                }
            }
        }
    }

}
