// Stand-ins for Glide's active-resource bookkeeping (ActiveResources.ResourceWeakReference, EngineResource
// and its listener, the engine that takes released resources back, the executor's thread factory), as
// DrmSession's kind-0 case uses them under these names.
package app.drm

import app.keys.CacheKey
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.concurrent.ThreadFactory

// A resource in use: kept as long as some caller holds it
class Result(
    @JvmField val resource: Resource<*>,
    @JvmField val cacheable: Boolean,
    @JvmField val recyclable: Boolean,
    @JvmField val key: CacheKey,
    @JvmField val listener: Listener
)

interface Listener

// Takes a released resource back into the memory cache
interface Owner {
    fun release(key: CacheKey, result: Result)
}

// A weak reference to an active resource that remembers its key and the resource to release once the
// reference is cleared
class WeakEntry(
    @JvmField val key: CacheKey,
    result: Result,
    queue: ReferenceQueue<Any>,
    @JvmField val cacheable: Boolean
) : WeakReference<Any>(result, queue) {
    @JvmField var resource: Resource<*>? = if (cacheable) result.resource else null
}

// Names the background thread that clears released references
class NamedThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(r, "glide-active-resources").apply { priority = Thread.MIN_PRIORITY + 1 }
}
