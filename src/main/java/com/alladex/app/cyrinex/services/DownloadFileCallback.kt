package com.alladex.app.cyrinex.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import app.notification.NotificationHolder
import com.alladex.app.cyrinex.SpacesChatsApp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Receives one download of DownloadService: the body is written into file, the task keyed by
 * urlHash is let go, and the download's notification says how it ended. A download cancelled
 * meanwhile (its task removed) writes nothing more. On success the receiver gets code 2 with
 * the file name under "data" and its path under "path".
 */
class DownloadFileCallback(
    private val file: File,
    private val urlHash: Int,
    private val fileName: String,
    private val holder: NotificationHolder,
    private val receiver: ResultReceiver?
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {
        var done = false
        response.use {
            val body = it.body
            if (it.isSuccessful && body != null && isRunning()) {
                try {
                    file.outputStream().use { out -> body.byteStream().copyTo(out) }
                    done = true
                } catch (e: IOException) {
                    file.delete()
                }
            }
        }
        finish(done)
    }

    private fun isRunning(): Boolean = synchronized(DownloadService.downloadTasks) {
        DownloadService.downloadTasks.get(urlHash) != null
    }

    private fun finish(done: Boolean) {
        // A cancelled download has already taken its notification away.
        val running = synchronized(DownloadService.downloadTasks) {
            val tag = DownloadService.downloadTasks.get(urlHash)
            DownloadService.downloadTasks.remove(urlHash)
            tag != null
        }
        if (!running) return
        val builder = holder.builder as Notification.Builder
        builder.setProgress(0, 0, false)
        builder.setContentText(if (done) file.path else fileName)
        val manager = SpacesChatsApp.instance!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify("download", urlHash, holder.build())
        if (done && receiver != null) {
            receiver.send(2, Bundle().apply {
                putString("data", fileName)
                putString("path", file.path)
            })
        }
    }
}
