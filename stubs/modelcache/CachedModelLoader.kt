// Stand-in for Glide's HttpGlideUrlLoader under the name app.holder.MultiRoleHolder's kind 12 builds over its
// model cache holder (a DelegatingHelper): http(s) uris are fetched with Glide's own HttpUrlFetcher.
package modelcache

import android.net.Uri
import app.loaders.ModelLoader
import app.loaders.ModelLoaderFactory
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.HttpUrlFetcher
import com.bumptech.glide.load.model.GlideUrl

class CachedModelLoader(@JvmField val cacheHolder: ModelLoaderFactory) : ModelLoader {
    override fun handles(model: Uri): Boolean = model.scheme == "http" || model.scheme == "https"

    override fun buildFetcher(model: Uri): DataFetcher<*> = HttpUrlFetcher(GlideUrl(model.toString()), TIMEOUT_MS)

    companion object {
        const val TIMEOUT_MS = 2500
    }
}
