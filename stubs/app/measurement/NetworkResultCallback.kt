// Stand-in for app measurement's network callback: the result of an upload handed back to the hub
// (app.multi.DelegatingHelper's measurement kind).
package app.measurement

interface NetworkResultCallback {
    fun reportFailure(source: String, type: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}
