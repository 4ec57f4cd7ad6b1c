// Stand-ins for kotlin-reflect's storage manager (LockStorage) and a value it computes once (LazyValue),
// under invented names (app.chats.async.DispatchLambda kinds 8 and 20).
package storage

open class LockStorage {
    @JvmField
    val lock = Object()
}

class LazyValue(@JvmField val storage: LockStorage, private val compute: Function0<*>) {
    private var computed = false
    private var value: Any? = null

    fun get(): Any? = synchronized(storage.lock) {
        if (!computed) {
            value = compute.invoke()
            computed = true
        }
        value
    }
}
