// Stand-in for a library's file chooser callback (app.dispatch2.ActionRunnable kind 9): it is pending
// until a chosen uri is handed to it, and keeps that uri.
package uploader

import android.net.Uri

open class UploaderCallback {
    @JvmField var pending = true
    @JvmField var uri: Uri? = null

    open fun handleUri(uri: Uri?) {
        this.uri = uri
    }
}
