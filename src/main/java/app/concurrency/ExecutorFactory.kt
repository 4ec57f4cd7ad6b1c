package app.concurrency

import app.core.AnnotationLoader
import components.ComponentFactory
import components.Qualified
import dispatchers.ExecutorDispatcher
import java.util.concurrent.Executor
import qualifiers.BlockingQualifier
import qualifiers.LightweightQualifier
import qualifiers.MainQualifier
import qualifiers.NetworkQualifier

/**
 * kind picks which qualified Executor the ExecutorDispatcher wraps: 0 blocking, 1 lightweight, 2
 * network, and any other value the main executor.
 */
class ExecutorFactory(@JvmField val kind: Int) : ComponentFactory {
    override fun create(c: AnnotationLoader): Any {
        return when (kind) {
            0 -> ExecutorDispatcher(c.get(Qualified(BlockingQualifier::class.java, Executor::class.java)) as Executor)
            1 -> ExecutorDispatcher(c.get(Qualified(LightweightQualifier::class.java, Executor::class.java)) as Executor)
            2 -> ExecutorDispatcher(c.get(Qualified(NetworkQualifier::class.java, Executor::class.java)) as Executor)
            else -> ExecutorDispatcher(c.get(Qualified(MainQualifier::class.java, Executor::class.java)) as Executor)
        }
    }

    /**
     * Shared factories, one per kind, so callers need not pass the raw kind number.
     */
    companion object {
        @JvmField val BLOCKING_EXECUTOR = ExecutorFactory(0)
        @JvmField val LIGHTWEIGHT_EXECUTOR = ExecutorFactory(1)
        @JvmField val NETWORK_EXECUTOR = ExecutorFactory(2)
        @JvmField val MAIN_EXECUTOR = ExecutorFactory(3)
    }
}
