package app.glue

import android.net.Uri
import android.webkit.DownloadListener
import com.alladex.app.cyrinex.ui.BrowserActivity

// Add download listener to web view
class BrowserDownloadListener(val activity: BrowserActivity) : DownloadListener {
    /**
     * Only the URL is passed on; user agent, content disposition, MIME type and length are
     * ignored.
     */
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        // Start function to download the URI
        activity.startDownload(Uri.parse(url))
    }
}
