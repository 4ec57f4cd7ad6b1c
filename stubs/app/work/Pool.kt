// Stand-ins for the bounded key-value map of DrmSession's kind-2 case (a size-limited store of custom keys)
// and the subscriber registry its kind-8 case keeps.
package app.work

class Pool(@JvmField val maxEntries: Int) {
    @JvmField val keyValues = HashMap<String, String>()
}

class TaskRegistry
