// Stand-in for a pooled key/value entry (a library's recycled map entry) that app.holder.MultiRoleHolder's
// kind 16 keeps for reuse.
package pool

class PooledEntry {
    @JvmField var key: Any? = null
    @JvmField var value: Any? = null
}
