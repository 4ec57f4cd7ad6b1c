// Stand-in for androidx.activity's first-frame runnable of its fully-drawn executor (app.window's
// DrawAwareExecutor, kind 12): runs the executor's pending runnable once the first frame comes. The
// executor is reached by its public field's name: the stand-ins are built apart from it.
package tasks

class ViewInvalidateTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        if (kind == 12) {
            val field = target.javaClass.getField("pendingRunnable")
            val pending = field.get(target) as Runnable?
            if (pending != null) {
                pending.run()
                field.set(target, null)
            }
        }
    }
}
