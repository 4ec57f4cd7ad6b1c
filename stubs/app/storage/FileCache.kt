// Stand-in for androidx DataStore's SingleProcessDataStore as app.lambdas.CaseLambda's kind 8 closes it: its
// file, the error handler that is told of a failure, and the process-wide set of files in use.
package app.storage

import java.io.File

/** The failure a store ended with. */
class ErrorState(@JvmField val error: Throwable)

fun interface ErrorHandler {
    fun handle(state: ErrorState)
}

class FileCache(private val storeFile: File, @JvmField val errorHandler: ErrorHandler) {
    fun file(): File = storeFile

    companion object {
        @JvmField val lock = Any()
        @JvmField val openFiles: MutableSet<String> = LinkedHashSet()
    }
}
