// Stand-in for androidx.activity's first-frame runnable of its fully-drawn executor (app.window's
// DrawAwareExecutor, kind 12): runs the executor's pending runnable once the first frame comes.
package tasks

import app.window.DrawAwareExecutor

class ViewInvalidateTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        if (kind == 12) {
            val executor = target as DrawAwareExecutor
            executor.pendingRunnable?.let {
                it.run()
                executor.pendingRunnable = null
            }
        }
    }
}
