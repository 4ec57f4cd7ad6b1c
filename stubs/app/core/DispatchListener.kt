// Stand-in for Play services' continuation listener that app.core.DispatchRunnable's kind 0 adds to
// the task a callable returns: hands the task's outcome on to a completion source (kind 2).
package app.core

import F4.i_2
import F4.q_2

class DispatchListener(private val source: i_2, private val kind: Int) {
    fun onComplete(task: q_2) {
        val e = task.exception
        if (e != null) source.a(e) else source.b(task.result)
    }
}
