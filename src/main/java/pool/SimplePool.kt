/*
 * Fixed-capacity LIFO object pool backed by an array: release and recycle push onto the top, and
 * acquire pops the most recently pooled instance or returns null when the pool is empty. The
 * default capacity is 256.
 */
package pool

import androidx.core.util.Pools

open class SimplePool(maxPoolSize: Int) : Pools.Pool<Any> {
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
    }

    private val elements: Array<Any?> = arrayOfNulls(maxPoolSize)
    private var size = 0

    constructor() : this(ATTACH_POOL_MAX_POOL)

    override fun acquire(): Any? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = elements[lastPooledIndex]
            elements[lastPooledIndex] = null
            size--
            instance
        } else {
            null
        }
    }

    open fun recycle(instance: Any?) {
        if (size < elements.size) {
            elements[size] = instance
            size++
        }
    }

    /**
     * Rejects an instance already pooled (compared by identity) with IllegalStateException and
     * returns false when full; recycle skips the duplicate check and silently drops instances once
     * the pool is full.
     */
    override fun release(instance: Any): Boolean {
        var inPool = false
        for (i in 0 until size) {
            if (elements[i] === instance) {
                inPool = true
                break
            }
        }
        return if (inPool) {
            error("Already in the pool!")
        } else if (size < elements.size) {
            elements[size] = instance
            size++
            true
        } else {
            false
        }
    }

    companion object {
        private const val ATTACH_POOL_MAX_POOL = 256
    }
}
