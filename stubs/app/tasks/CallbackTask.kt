// Stand-in for a library callback of app.chat.callbacks.DispatchTask2 kind 11 (no app code constructs
// that kind): a kind and the holder it reports to, run when its registry calls it.
package app.tasks

class CallbackTask(@JvmField val kind: Int, @JvmField val owner: Any?) : Runnable {
    override fun run() {}
}
