// Stand-ins for Play services' Task and Continuation as Crashlytics' settings fetch names them
// (util.AppUtils' continuation role, onSettingsResult): the finished task's outcome.
package tasks

interface TaskContinuation {
    fun onSettingsResult(task: PendingTask): Any?
}

open class PendingTask(@JvmField val failure: Exception? = null) {
    open fun isSuccessful(): Boolean = failure == null

    open fun getException(): Exception? = failure
}
