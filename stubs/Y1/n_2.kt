// Stand-in for OkHttp's task logging helpers (okhttp3.internal.concurrent.TaskLoggerKt) under their
// generated name, as hpack.DispatchTask's drain case calls them.
package Y1

object n_2 {
    // Logs a task's progress at FINE on the task runner's logger
    @JvmStatic fun a(task: Any, queue: Any, message: String) = qa.c_2.i.fine("$queue $message: $task")

    // A duration in nanoseconds as text, in the unit that fits
    @JvmStatic fun i(ns: Long): String = when {
        ns <= -999_500_000 || ns >= 999_500_000 -> "${(ns + 500_000_000) / 1_000_000_000} s"
        ns <= -999_500 || ns >= 999_500 -> "${(ns + 500_000) / 1_000_000} ms"
        else -> "${(ns + 500) / 1_000} µs"
    }
}
