// Stand-in for a data source's count consumer (app.dispatch.DispatchRunnable kind 3).
package app.source

fun interface CounterSink {
    fun accept(count: Int)
}
