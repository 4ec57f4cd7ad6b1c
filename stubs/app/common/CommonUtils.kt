// Stand-in for Crashlytics' CommonUtils: the two stream helpers app.multi.DelegatingHelper's settings-cache
// kind calls.
package app.common

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

object CommonUtils {
    /** The whole stream read as UTF-8 text. */
    @JvmStatic
    fun streamToString(stream: InputStream): String = stream.bufferedReader(Charsets.UTF_8).readText()

    /** Closes the stream when there is one; a failure to close is logged with the message. */
    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
