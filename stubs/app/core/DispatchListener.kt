// Stand-in for the continuation that app.core.DispatchRunnable's kind 0 adds to the Play services Task a
// callable returns: hands the task's outcome on to a completion source (kind 2).
package app.core

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DispatchListener(private val source: TaskCompletionSource<Any?>, private val kind: Int) : Continuation<Any?, Any?> {
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            source.setResult(task.result)
        } else {
            task.exception?.let { source.setException(it) }
        }
        return null
    }
}
