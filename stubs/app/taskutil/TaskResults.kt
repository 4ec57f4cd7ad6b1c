// Stand-in for Play services' completed-task helper as app.tasks.DispatchRunnable's kind 12 names it;
// hands on to the public Tasks.forResult.
package app.taskutil

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object TaskResults {
    @JvmStatic fun completed(value: Any?): Task<Any?> = Tasks.forResult(value)
}
