/*
 * Handles Firebase push traffic: a new token is stored and, for a logged-in session, sent to the
 * server, and each data message either becomes an offline notification or is handed to FCMWorker.
 * The offline path runs only while the app is not visible and the system reports it inactive. It
 * parses the JSON in the "text" field, keeps a per-act count in shared preferences and shows an
 * OfflineNotification. Any message that path does not mark handled is copied into WorkManager
 * input data and queued as uniquely named work.
 */
package com.alladex.app.cyrinex.services

import android.app.usage.UsageStatsManager
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.alladex.app.cyrinex.SpacesChatsApp

import app.attach.SessionManager

import androidx.work.Data as JobData
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import notifications.OfflineNotification

import org.json.JSONException
import org.json.JSONObject

import com.google.firebase.messaging.RemoteMessage as PushMessage

import androidx.work.OneTimeWorkRequest.Builder as JobRequestBuilder

import config.AppConfig


import java.util.HashMap

class SpacFCMService : FirebaseMessagingService() {
    companion object {
        const val NONE = 0

        // The id of the last notification shown, NONE before any (read by the browser's logout).
        @JvmField
        var notificationId = NONE
    }

    /**
     * Appended to each work name; it lives in this service instance, so it gives each message
     * handled by the same instance a different name.
     */
    @Volatile
    private var jobCounter = 0

    /**
     * The token is saved whether or not a session exists, but it is posted at once only for a
     * logged-in session.
     */
    override fun onNewToken(token : String) {
        getSharedPreferences("_", MODE_PRIVATE)
            .edit()
            .putString("fcm", token)
            .apply()

        if (SessionManager.getInstance().isLoggedIn()) {
            SessionManager.post_FCM(this)
        }
    }

    override fun onMessageReceived(message: PushMessage) {
        val data = message.data
        // Messages with an empty data map are dropped entirely, so neither path below sees them.
        if (data.isEmpty()) return
        var handled = false
        val app = SpacesChatsApp.instance
        if (app == null || !app.isAppVisible()) {
            val um = applicationContext.getSystemService(USAGE_STATS_SERVICE)
            if (um is UsageStatsManager && um.isAppInactive(applicationContext.packageName)) {
                try {
                    val dataMessage = message.data["text"]!!
                    val jsonObject = JSONObject(dataMessage)
                    if (jsonObject.has("notification")) {
                        val notification = jsonObject.getJSONObject("notification")
                        // Set before the count update and the field lookups below, so a
                        // JSONException from any of them still keeps the message out of the worker
                        // queue.
                        handled = true
                        applicationContext.getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE)
                            .apply {
                                // The count is a JSON object keyed by act: with act "3", {"3":2}
                                // becomes {"3":3}, and an act not yet present starts from optInt's
                                // 0 and becomes 1.
                                val count = getString("offlineNotificationCount", null)
                                val json =
                                    if (count == null) JSONObject() else JSONObject(count)
                                val num = json.optInt(jsonObject.getString("act"), 0)
                                json.put(jsonObject.getString("act"), num + 1)
                                edit().putString("offlineNotificationCount", json.toString())
                                    .apply()
                            }
                        val id = notification.getString("id")
                        val act = Integer.parseInt(jsonObject.getString("act"))
                        val title = notification.getString("title")
                        val text = notification.getString("message")
                        val ticker = notification.getString("ticker")
                        val url = notification.getString("url")
                        OfflineNotification(
                            applicationContext,
                            id,
                            act,
                            title,
                            text,
                            ticker, url
                        ).show()
                        handled = true
                    }
                } catch (e: JSONException) {
                    Log.e("ERROR", "Bad notification info $e")
                }
            }
        }
        if (!handled) {
            // Every message not shown above, including all messages while the app is visible, goes
            // to FCMWorker with the full data map as its input.
            val sd = JobRequestBuilder(FCMWorker::class.java)
            val args = HashMap<String, String?>()
            args.putAll(message.data)
            val inputData = JobData(args)
            JobData.toByteArrayInternal(inputData)
            sd.setInputData(inputData)
            val jb = sd.build()
            jobCounter++
            val wName = "FCMJob$jobCounter"
            // A job under a name already queued runs after it, and one after a failed job starts
            // afresh, as NotificationReceiver's do
            WorkManager.getInstance(this).enqueueUniqueWork(wName, ExistingWorkPolicy.APPEND_OR_REPLACE, listOf(jb))
        }
    }
}
