// Stand-in for a library's assertion helper that IconCountStore.buildMetadata calls.
package app.logging

object Logger {
    @JvmStatic fun verify(condition: Boolean) = check(condition)
}

// WorkManager's logger under the name app.work.constraints uses
typealias WorkLogger = androidx.work.Logger
