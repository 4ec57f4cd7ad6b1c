/*
 * Refreshes a download's progress notification each time it is called with downloaded and total
 * byte counts, and reports the percentage to a ResultReceiver when one is given. It first reads
 * the shared DownloadService.downloadTasks map under that map's lock to check the download is
 * still registered.
 */
package app.chat.handlers2

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import app.notification.NotificationHolder
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.services.DownloadService
import kotlin.jvm.internal.Lambda

class DownloadProgressCallback(
    private val progressHolder: NotificationHolder,
    private val notificationId: Int,
    private val receiver: ResultReceiver?,
    private val payload: String?,
) : Lambda<Unit>(2), Function2<Long, Long, Unit> {

    override fun invoke(downloaded: Long, totalSize: Long) {
        val task = synchronized(DownloadService.downloadTasks) {
            DownloadService.downloadTasks[notificationId]
        }
        // With no task for this notification id, nothing is shown or sent.
        if (task == null) return

        // Integer percentage, e.g. 512 of 2048 gives 25; a totalSize of 0 throws
        // ArithmeticException.
        val progress = 100L * downloaded / totalSize
        val builder = progressHolder.builder as Notification.Builder
        builder.setProgress(totalSize.toInt(), downloaded.toInt(), false)

        val label = SpacesChatsApp.getString2(2132017616)
        val text = "$label: $progress%"
        ((progressHolder.builder as Notification.Builder)
            .setContentText(text))

        val context = SpacesChatsApp.instance!!
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reusing the same tag and id replaces the earlier notification instead of adding another
        // one.
        notificationManager.notify("download", notificationId, progressHolder.build())

        if (receiver != null) {
            val data = Bundle().apply {
                putString("data", payload)
                putInt("progress", progress.toInt())
            }
            receiver.send(1, data)
        }
    }
}
