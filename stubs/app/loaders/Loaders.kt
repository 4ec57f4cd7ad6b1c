// Stand-in for Glide's model-loader factories (AssetUriLoader, UriLoader and their factories, ModelCache)
// under the names app.multi.DelegatingHelper's loader kinds implement and build; only Glide's own registry
// would build those kinds. The fetchers they hand out are Glide's own.
package app.loaders

import android.content.res.AssetManager
import android.net.Uri
import android.util.LruCache
import com.bumptech.glide.load.data.DataFetcher

/** Turns a model (here a Uri) into a fetcher for its data. */
interface ModelLoader {
    fun handles(model: Uri): Boolean
    fun buildFetcher(model: Uri): DataFetcher<*>
}

/** The registry a factory may ask for other loaders. */
interface MultiModelLoaderFactory

interface ModelLoaderFactory {
    fun createLoader(multiFactory: MultiModelLoaderFactory): ModelLoader
}

interface AssetFetcherFactory {
    fun createAssetFetcher(assets: AssetManager, path: String): DataFetcher<*>
}

interface UriFetcherFactory {
    fun createUriFetcher(uri: Uri): DataFetcher<*>
}

/** Loads file:///android_asset/ uris through the asset manager. */
class AssetUriLoader(@JvmField val assets: AssetManager, @JvmField val kind: Int, @JvmField val factory: AssetFetcherFactory) : ModelLoader {
    override fun handles(model: Uri): Boolean =
        model.scheme == "file" && model.pathSegments.firstOrNull() == "android_asset"

    // The path inside the assets: the uri less "file:///android_asset/"
    override fun buildFetcher(model: Uri): DataFetcher<*> =
        factory.createAssetFetcher(assets, model.toString().substring(ASSET_PREFIX_LENGTH))

    companion object {
        const val ASSET_PREFIX_LENGTH = 22
    }
}

/** Loads file, content and android.resource uris through the content resolver. */
class UriModelLoader(@JvmField val factory: UriFetcherFactory) : ModelLoader {
    override fun handles(model: Uri): Boolean = model.scheme in setOf("file", "content", "android.resource")
    override fun buildFetcher(model: Uri): DataFetcher<*> = factory.createUriFetcher(model)
}

/** The models whose loaders were resolved, up to size entries. */
class ModelCache(size: Long) {
    @JvmField val cache = LruCache<Any, Any>(size.toInt())
}
