/*
 * Runnable that fetches a picture for a PictureRequest, with the strategy choosing how. Strategy 0
 * downloads and decodes it over a plain HTTP connection on whatever thread runs this, then hands
 * the bitmap to the main thread through a PictureSetter. Any other strategy passes the URL to the
 * image loader with the request's target.
 */
package app.chat.notify

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import pictures.PictureSetter
import util.AppUtils

class UrlPictureLoader(
    val url: String,
    val listener: PictureRequest,
    val strategy: Int
) : Runnable {

    override fun run() {
        val mediaUrl = url
        val holder = listener
        when (strategy) {
            0 -> {
                var downloaded: Bitmap? = null
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(mediaUrl).openConnection() as HttpURLConnection
                    connection.readTimeout = 1000
                    connection.connect()
                    downloaded = BitmapFactory.decodeStream(connection.inputStream)
                } catch (e: Exception) {
                    Log.e("ERROR", "CANT LOAD PICTURE FROM URL: $e")
                    downloaded = null
                } finally {
                    connection?.disconnect()
                }
                // A failed connection or a stream that does not decode leaves downloaded null, and
                // then nothing is posted, so the listener gets no callback.
                if (downloaded != null) {
                    AppUtils.postToMainThread(
                        PictureSetter(
                            holder,
                            mediaUrl,
                            downloaded,
                            1,
                        )
                    )
                }
            }
            else -> {
                AppUtils.loadBitmapWithListener(mediaUrl, holder.target)
            }
        }
    }
}
