/*
 * Starts and cancels file downloads requested by intents. It tracks the downloads in flight in a
 * static SparseArray keyed by the url's hashCode, with a tag as the value. Action 0 starts a
 * download. If the url is already tracked it reports code 4 through the optional ResultReceiver.
 * Otherwise it creates a temp file, posts an indeterminate notification under tag "download" and
 * the hash, and runs an ApiRequest whose callbacks handle progress and completion. Action 1
 * removes a tracked entry, cancels its notification and reports code 3. Every path returns the
 * same start mode.
 */
package com.alladex.app.cyrinex.services

import app.attach.AppUtils
import app.collections.SortedModelList
import app.notification.NotificationHolder
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import app.attach.AppUtils as ResHelper
import app.chat.handlers2.DownloadProgressCallback

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.util.SparseArray

import java.io.File
import java.io.IOException

class DownloadService : Service() {
    public override fun onBind(paramIntent: Intent): IBinder? {
        return null
    }

    /**
     * Any action other than 0 or 1, including the -1 default for a missing extra, ends at the
     * final return with no effect. A missing url gives hash 0.
     */
    public override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val url: String? = intent.getStringExtra("url")
            val action: Int = intent.getIntExtra("action", -1)
            var urlHash: Int
            if (url != null) {
                urlHash = url.hashCode()
            } else {
                urlHash = 0
            }

            val receiver: ResultReceiver? = intent.getParcelableExtra("receiver")
            if (action != 0) {
                if (action == 1) {
                    val tasks: SparseArray<String> = DownloadService.downloadTasks
                    // Lookup and removal happen under the lock on downloadTasks, the same lock
                    // used when entries are added. Cancelling an untracked url does nothing. The
                    // receiver gets the last path segment, for example "a.mp3" for a url ending in
                    // "/files/a.mp3".
                    synchronized(tasks) {
                        val tag: String? = DownloadService.downloadTasks.get(urlHash)
                        if (tag != null) {
                            DownloadService.downloadTasks.remove(urlHash)
                            ApiRequest.errorMessageIds
                            e_2.d(tag)
                            (SpacesChatsApp.instance!!
                                .getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager)
                                .cancel("download", urlHash)
                            if (receiver != null) {
                                val bundle: Bundle = Bundle()
                                bundle.putString("data", File(url).getName())
                                receiver.send(3, bundle)
                            }
                        }

                        return 2
                    }
                }
            } else {
                val fileName: String = File(url).getName()
                val tasks: SparseArray<String> = DownloadService.downloadTasks
                // A second start for a url already in the map reports 4 with the file name and
                // starts nothing.
                synchronized(tasks) {
                    if (DownloadService.downloadTasks.get(urlHash) != null) {
                        if (receiver != null) {
                            val bundle: Bundle = Bundle()
                            bundle.putString("data", fileName)
                            receiver.send(4, bundle)
                        }

                        return 2
                    }
                }

                var builder: Notification.Builder
                var holder: NotificationHolder
                try {
                    // An IOException from creating the file skips the request and reports code 3.
                    // The notification title is the created file's name, not fileName.
                    val file: File = AppUtils.createTempDownloadFile(fileName)
                    val title: String = file.getName()
                    val resHelper: ResHelper = SpacesChatsApp.resHelper
                    val app: SpacesChatsApp = SpacesChatsApp.instance!!
                    holder = NotificationHolder(app)
                    builder = (holder.builder as Notification.Builder).setContentTitle(title)
                    builder = builder.setTicker(title)
                    val text: String = resHelper.getString(2132017616)
                    builder = builder.setContentText(text)
                    builder.setSmallIcon(2131755011)
                    builder.setAutoCancel(true)
                    val request: ApiRequest = ApiRequest()
                    request.endpoint = url
                    val currentApp: SpacesChatsApp = SpacesChatsApp.instance!!
                    request.userAgent = currentApp.userAgent
                    request.requestType = 2
                    // Both callbacks receive the notification holder, the hash and the receiver.
                    request.listener = DownloadFileCallback(file, urlHash, fileName, holder, receiver)
                    request.retryCallback = DownloadProgressCallback(holder, urlHash, receiver, fileName)
                    request.execute()
                    // This tag, stored under the hash, is what marks the download as running and
                    // what a cancel hands on.
                    val tag: String = "DOWNLOAD_$urlHash"
                    request.referer = tag
                    synchronized(tasks) {
                        DownloadService.downloadTasks.put(urlHash, tag)
                    }
                    (holder.builder as Notification.Builder).setProgress(0, 0, true)
                    val notifyingApp: SpacesChatsApp = SpacesChatsApp.instance!!
                    (notifyingApp.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager)
                        .notify("download", urlHash, holder.build())
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (receiver != null) {
                        val bundle: Bundle = Bundle()
                        bundle.putString("data", fileName)
                        receiver.send(3, bundle)
                    }
                }

                return 2
            }
        }

        return 2
    }

    companion object {
        /**
         * Static, so entries outlive any one service instance. All access synchronizes on this
         * array. Keys are String.hashCode values, so two urls with equal hashes share one entry.
         */
        val downloadTasks: SparseArray<String> = SparseArray()
    }
}
