// Stand-in for a library's cached-response record that IconCountStore.buildMetadata assembles: the
// entries of a cache store's snapshot and the retry policy.
package app.request

class CacheStore {
    private val entries = ArrayList<Any?>()
    fun snapshot(): List<Any?> = synchronized(entries) { ArrayList(entries) }
}

class RetryPolicy(@JvmField val maxRetries: Int)

class Response {
    @JvmField var entries: List<Any?>? = null
    @JvmField var retryPolicy: RetryPolicy? = null
}
