// Stand-ins for library internals that app.chat.callbacks.MainThreadTask kind 2 names; no app code
// constructs that kind: a holder whose context is a runner of coded messages.
package app.dispatch

/** A runner told a message code and its payload. */
fun interface TaskRunner {
    fun handle(what: Int, payload: Any?)
}

/** Holds the context (a TaskRunner) the messages go to. */
class TaskHolder(private val context: Any?) {
    fun getContext(): Any? = context
}
