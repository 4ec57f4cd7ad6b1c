// Stand-in for the completion source of a Firebase Crashlytics report send (library internal), named
// by app.tasks.DispatchRunnable's kind 8.
package app.concurrent

class ReportResult {
    @JvmField var result: Any? = null
    fun complete(value: Any?) { result = value }
}
