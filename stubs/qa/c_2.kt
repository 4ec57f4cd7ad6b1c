// Stand-in for OkHttp's TaskRunner (okhttp3.internal.concurrent) under its generated name: the queue whose
// tasks hpack.DispatchTask's drain case (kind 3) runs; its real members are private or internal.
package qa

import java.util.concurrent.Executor
import java.util.logging.Logger

class c_2(@JvmField val a: Backend) {
    // The runner's thread source (RealBackend.executor)
    class Backend(@JvmField val s: Executor)

    // A scheduled task: c is the queue it belongs to
    class Task(@JvmField val c: Any?, private val body: Runnable) {
        fun run() = body.run()
        override fun toString() = body.toString()
    }

    private val ready = ArrayDeque<Task>()

    fun add(task: Task) = synchronized(this) { ready.addLast(task) }

    // The next task to run, or null when none is left (awaitTaskToRun)
    fun c(): Task? = ready.removeFirstOrNull()

    companion object {
        @JvmField val i: Logger = Logger.getLogger(c_2::class.java.name)

        // Runs one task on the calling thread (runTask)
        @JvmStatic fun a(runner: c_2, task: Task) = task.run()
    }
}
