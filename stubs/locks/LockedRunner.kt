// Stand-in for a library's lock guard around a delegated runnable (app.chat.ui.DispatchRunnable kind
// 25): whoever posts the runnable holds the lock, and unlock releases it.
package locks

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class LockedRunner(@JvmField val lock: Lock = ReentrantLock()) {
    fun unlock() = lock.unlock()
}
