// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: Play services' Task state as the continuations read it, the continuation and listener types.
package app.tasks

class ResultTask {
    @JvmField val lock = Any()
    @JvmField var completed = false
    @JvmField var cancelled = false
    @JvmField var failure: Exception? = null
    @JvmField var resultValue: Any? = null
    fun isSuccessful(): Boolean = completed && !cancelled && failure == null
    fun getResult(): Any? = resultValue
    fun getException(): Exception? = failure
}

interface TaskContinuation { fun getTaskResult(task: ResultTask): Any? }

interface TaskListener { fun onTaskComplete(task: ResultTask) }

class TaskExecutionException(cause: Throwable) : RuntimeException(cause)
