// Stand-ins for ExoPlayer's upstream pieces that DrmSession's HTTP license case uses under these names
// (DataSpec's full constructor is private there): a data spec, a source factory, a counting source and
// the stream over it, and the HTTP error that carries the response code and headers.
package app.upstream

import android.net.Uri
import java.io.IOException
import java.io.InputStream

class DataSpec(
    @JvmField val uri: Uri, @JvmField val uriPositionOffset: Long, @JvmField val httpMethod: Int,
    @JvmField val httpBody: ByteArray?, @JvmField val httpRequestHeaders: Map<String, String>,
    @JvmField val position: Long, @JvmField val length: Long, @JvmField val key: String?,
    @JvmField val flags: Int, @JvmField val customData: Any?
) {
    fun buildUpon() = Builder(this)

    class Builder(private val spec: DataSpec) {
        @JvmField var uri: Uri = spec.uri
        fun build() = spec.run { DataSpec(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags, customData) }
    }
}

interface DataSource {
    fun getResponseHeaders(): Map<String, List<String>>
}

interface DataSourceFactory {
    fun createDataSource(): DataSource
}

// A factory for HTTP sources; kind picks the configuration
class HttpDataSourceFactory(@JvmField val kind: Int) : DataSourceFactory {
    override fun createDataSource(): DataSource = object : DataSource {
        override fun getResponseHeaders() = emptyMap<String, List<String>>()
    }
}

class StatsDataSource(@JvmField val dataSource: DataSource) {
    @JvmField var lastOpenedUri: Uri? = null
}

// Reads a data spec's bytes; this stand-in opens no connection, so a read fails
class DataSourceInputStream(private val source: StatsDataSource, private val dataSpec: DataSpec) : InputStream() {
    override fun read(): Int = throw IOException("No data source for " + dataSpec.uri)
}

class InvalidResponseCodeException(@JvmField val responseCode: Int, @JvmField val headerFields: Map<String, List<String>>?) :
    IOException("Response code: $responseCode")
