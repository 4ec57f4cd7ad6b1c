// Stand-in for a library's result consumer (generated name), handed a callable's result by
// app.task.PostRunnable.
package pool

fun interface ResultHolder<T> { fun accept(value: T) }
