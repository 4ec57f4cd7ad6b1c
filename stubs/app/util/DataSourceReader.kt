// Stand-in for a data source's reader (app.dispatch.DispatchRunnable kind 3): how much can be read now.
package app.util

fun interface DataSourceReader {
    fun readAvailable(): Int
}
