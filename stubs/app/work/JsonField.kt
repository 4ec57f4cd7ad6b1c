// Stand-in for the metadata store that WorkTask kind 0 publishes a custom-keys snapshot to: it
// keeps the latest snapshot of each session, internal and user keys apart.
package app.work

class JsonField {
    @JvmField val userKeys = HashMap<String, Map<String?, Any?>>()
    @JvmField val internalKeys = HashMap<String, Map<String?, Any?>>()

    fun publish(sessionId: String, keys: Map<String?, Any?>?, internal: Boolean) {
        val target = if (internal) internalKeys else userKeys
        synchronized(target) {
            if (keys == null) target.remove(sessionId) else target[sessionId] = keys
        }
    }
}
