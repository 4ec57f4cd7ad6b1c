/*
 * Service that owns a LongPollClient for the session user's channel. ensurePollingClient builds
 * the client once the user has a non-empty channelId and InfoModel is loaded, pointing it at the
 * long-poll domain plus "/lp/", and rebuilds it when the channel changes. startPolling then marks
 * the client active, seeds lastModified and starts a HandlerThread whose WeakHandler begins with
 * message 0. The ACTION_START intent only ensures the client and does not call startPolling.
 * onDestroy disconnects and drops the client.
 */
package com.alladex.app.cyrinex.services

import polling.WeakHandler
import app.longpoll.LongPollClient
import handlers.FastScroller
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import app.lambdas.StringUtils
import callbacks.LongPollCallback

import android.app.Service
import android.content.Intent
import android.os.HandlerThread
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.models.user.SessionUserModel

import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GCMService : Service() {
    var pollingClient: LongPollClient? = null
    /**
     * Channel that pollingClient was built for. A mismatch with the session user's channel
     * triggers a rebuild.
     */
    var channelId: String = ""
    val binder: FastScroller = FastScroller(WeakReference(this as GCMService))

    /**
     * Does nothing when there is no client, no channel name, or the client is already active, so
     * repeated calls do not start extra threads.
     */
    fun startPolling() {
        val client: LongPollClient? = this.ensurePollingClient()
        if (client != null) {
            val channelName: String? = client.channelName
            if (channelName != null && !client.active) {
                // lastModified is seeded once, as a GMT HTTP-style date five seconds in the past:
                // at 12:00:05 GMT it reads "... 12:00:00 GMT". The default locale is switched to
                // US before the format is created, because SimpleDateFormat without a locale takes
                // the default at construction. This keeps the day and month names in English, and
                // the old default is restored right after.
                if (client.lastModified == null) {
                    val defaultLocale: Locale = Locale.getDefault()
                    Locale.setDefault(Locale.US)
                    val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz")
                    format.setTimeZone(TimeZone.getTimeZone("GMT"))
                    val now: Date = Date()
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.setTime(now)
                    // Five seconds back (Calendar.SECOND)
                    calendar.add(13, -5)
                    val lastModified: String = format.format(calendar.getTime()).toString()
                    Locale.setDefault(defaultLocale)
                    client.lastModified = lastModified
                }

                // active is set before the thread starts. The handler refers to the client only
                // weakly, and the thread and handler are stored on the client.
                client.active = true
                Log.v("LongPolling", "Long Polling connected on $channelName")
                val thread: HandlerThread = HandlerThread("LPIMPL")
                thread.start()
                client.pollThread = thread
                val handler: WeakHandler = WeakHandler(client.pollThread!!.getLooper()!!)
                handler.instance = WeakReference(client)
                handler.sendEmptyMessage(0)
                client.pollHandler = handler
            }
        }
    }

    /**
     * Returns null when there is no session user or channel, or when a new client is needed but
     * InfoModel is not loaded yet. An existing client for the same channel is returned unchanged.
     */
    fun ensurePollingClient(): LongPollClient? {
        val app: SpacesChatsApp = SpacesChatsApp.instance!!
        val sessionUser: SessionUserModel? = app.getSessionUser()
        val userChannelId: String?
        if (sessionUser != null) {
            userChannelId = sessionUser.channelId
        } else {
            userChannelId = null
        }

        if (userChannelId != null && !TextUtils.isEmpty(userChannelId)) {
            if (this.pollingClient == null || this.channelId != userChannelId) {
                if (!InfoModel.isLoaded) {
                    return null
                }

                this.channelId = userChannelId
                this.pollingClient = LongPollClient(
                    StringUtils.concat(InfoModelProvider.getInstance().getLpDomain(), "/lp/"),
                    userChannelId,
                    LongPollCallback(this)
                )
            }

            return this.pollingClient
        }

        return null
    }

    /**
     * Null intents, missing actions and other actions are ignored.
     */
    public override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction() == ACTION_START) {
                this.ensurePollingClient()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    public override fun onBind(intent: Intent): IBinder? {
        return this.binder
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.pollingClient != null) {
            (this.pollingClient as LongPollClient).disconnect()
        }

        this.pollingClient = null
    }

    companion object {
        /**
         * Built from the package name when the companion is initialised, so
         * SpacesChatsApp.instance must already be set the first time this class is used.
         */
        val ACTION_START: String = StringUtils.concat(
            SpacesChatsApp.instance!!.getPackageName(),
            ".ACTION_START"
        )
        val instances: ArrayList<*> = ArrayList<Any>()
    }
}
