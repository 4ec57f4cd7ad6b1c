// Stand-in for the event transport's schedule callback: told null on success or the failure
// (MultiTaskRunnable kind 1, reached only by the library's own code path).
package transportcallbacks

fun interface ScheduleCallback {
    fun onScheduled(error: Exception?)
}
