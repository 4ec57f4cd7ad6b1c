// Stand-ins for two Glide pieces app.loader.core.BaseLoaderFactory builds: the loader that picks a file or
// a content Uri loader (QMediaStoreUriLoader, whose constructor is package-private) and the connectivity
// monitor's broadcast receiver, which hands each change to the runnable it is given, if any.
package app.loader.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bumptech.glide.load.model.ModelLoader
import java.io.File
import android.net.Uri

class FileAndUriLoader<T>(
    @JvmField val context: Context,
    @JvmField val fileLoader: ModelLoader<File, T>,
    @JvmField val uriLoader: ModelLoader<Uri, T>,
    @JvmField val dataClass: Class<*>
)

class ConnectivityReceiver(private val owner: Any, @JvmField var connected: Boolean, @JvmField val kind: Int) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        (owner as? Runnable)?.run()
    }
}
