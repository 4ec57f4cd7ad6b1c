package pool

/**
 * acquire, release and recycle run under one private lock, so only one caller at a time.
 */
class SynchronizedPool(maxPoolSize: Int) : SimplePool(maxPoolSize) {
    private val lock: Any = Any()

    override fun acquire() = synchronized(lock) { super.acquire() }

    override fun release(instance: Any) = synchronized(lock) { super.release(instance) }

    override fun recycle(instance: Any?) = synchronized(lock) { super.recycle(instance) }
}
