/*
 * Builds an ExecutorDispatcher for Firebase components around one of four qualified Executor
 * instances taken from the component container, chosen by an integer kind. The companion holds one
 * shared factory per kind, so registrations reuse these constants rather than constructing new
 * factories.
 */
package app.concurrency

import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import dispatchers.ExecutorDispatcher
import java.util.concurrent.Executor

class ExecutorFactory(@JvmField val kind: Int) : ComponentFactory<Any> {
    override fun create(c: ComponentContainer): Any {
        // Kinds 0, 1 and 2 select the Blocking, Lightweight and Background executors; any other
        // value, including the 3 used by MAIN_EXECUTOR, falls through to the UiThread executor.
        return when (kind) {
            0 -> ExecutorDispatcher(c.get(Qualified(Blocking::class.java, Executor::class.java)))
            1 -> ExecutorDispatcher(c.get(Qualified(Lightweight::class.java, Executor::class.java)))
            2 -> ExecutorDispatcher(c.get(Qualified(Background::class.java, Executor::class.java)))
            else -> ExecutorDispatcher(c.get(Qualified(UiThread::class.java, Executor::class.java)))
        }
    }

    companion object {
        @JvmField val BLOCKING_EXECUTOR = ExecutorFactory(0)
        @JvmField val LIGHTWEIGHT_EXECUTOR = ExecutorFactory(1)
        @JvmField val NETWORK_EXECUTOR = ExecutorFactory(2)
        @JvmField val MAIN_EXECUTOR = ExecutorFactory(3)
    }
}
