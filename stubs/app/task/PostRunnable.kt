// Stand-in for a library's result-delivery runnable (generated name): app.tasks.DispatchRunnable's
// kind 10 posts kind 28 to hand a callable's result to its holder on the handler's thread.
package app.task

import pool.ResultHolder

class PostRunnable(@JvmField val holder: ResultHolder<Any?>, @JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() { holder.accept(payload) }
}
