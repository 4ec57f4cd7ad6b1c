// Stand-in for a library callback of app.chat.callbacks.DispatchTask2 kind 11 (no app code constructs
// that kind): a kind and the holder it reports to, run as a critical section when its guard calls it.
package app.tasks

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

class CallbackTask(@JvmField val kind: Int, @JvmField val owner: Any?) : Runnable, SynchronizationGuard.CriticalSection<Any?> {
    override fun run() {}

    override fun execute(): Any? {
        run()
        return null
    }
}
