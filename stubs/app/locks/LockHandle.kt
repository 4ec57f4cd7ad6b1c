// Stand-in for a library's lock role that app.multi.DelegatingHelper's kind 14 plays over a java Lock.
package app.locks

interface LockHandle {
    fun lock()
    fun unlock()
    // Writes out what the holder buffers; a plain lock buffers nothing
    fun flush()
}
