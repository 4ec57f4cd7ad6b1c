// Stand-in for an analytics SDK's crash guard: a class that threw once is marked and skipped
// afterwards (MultiTaskRunnable kind 7, reached only by the SDK's own code path).
package crashshield

object CrashGuard {
    private val crashing = HashSet<Class<*>>()

    @JvmStatic
    fun isObjectCrashing(type: Class<*>): Boolean = synchronized(crashing) { type in crashing }

    @JvmStatic
    fun handleThrowable(type: Class<*>, error: Throwable) {
        synchronized(crashing) { crashing.add(type) }
    }
}
