// Stand-in for Glide's model-loader factories under the names app.holder.MultiRoleHolder's loader kinds
// (10-12) implement and build; only Glide's own registry would build those kinds. The fetchers are Glide's.
package loaders

import android.content.res.AssetManager
import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher

typealias ModelLoader = app.loaders.ModelLoader
typealias MultiModelLoaderFactory = app.loaders.MultiModelLoaderFactory

interface ModelLoaderFactory {
    fun build(factory: MultiModelLoaderFactory): ModelLoader
    fun release()
}

/** Makes fetchers for asset paths. */
interface Fetcher {
    fun buildAssetFetcher(manager: AssetManager, path: String): DataFetcher<*>
}

/** Makes fetchers for content uris. */
interface ContentSource {
    fun buildFetcher(uri: Uri): DataFetcher<*>
}

class AssetUriLoader(@JvmField val assets: AssetManager, @JvmField val kind: Int, @JvmField val factory: Fetcher) : ModelLoader {
    override fun handles(model: Uri): Boolean =
        model.scheme == "file" && model.pathSegments.firstOrNull() == "android_asset"

    override fun buildFetcher(model: Uri): DataFetcher<*> =
        factory.buildAssetFetcher(assets, model.toString().substring(app.loaders.AssetUriLoader.ASSET_PREFIX_LENGTH))
}

class UriLoader(@JvmField val factory: ContentSource) : ModelLoader {
    override fun handles(model: Uri): Boolean = model.scheme in setOf("file", "content", "android.resource")
    override fun buildFetcher(model: Uri): DataFetcher<*> = factory.buildFetcher(model)
}
