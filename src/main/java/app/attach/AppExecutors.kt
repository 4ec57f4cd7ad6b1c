package app.attach

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's pool of background threads, under the names its callers use. */
object AppExecutors {
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmField
    val IO: ExecutorService = executor

    @JvmField
    val backgroundExecutor: ExecutorService = executor
}
