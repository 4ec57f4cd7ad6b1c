// Stand-in for a library's running work status (app.dispatch2.ActionRunnable kind 2): its own future and
// the worker whose info future a result is chained to.
package runner

import futures.SettableResult

class RunnableStatus(@JvmField val future: SettableResult, @JvmField val worker: Worker) {
    /** The worker, which offers the future of its info. */
    class Worker(@JvmField val info: SettableResult = SettableResult()) {
        fun infoFuture(): SettableResult = info
    }
}
