package app.attach

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared background pool: file work, contact syncing, chat refreshes and emoji
 * loading run on it, off the main thread. Its threads are daemons, so they never keep the
 * process alive.
 */
object AppExecutors {
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "AppExecutor").apply { isDaemon = true }
    }

    // The same pool, under the names the contact sync reads it by.
    @JvmField
    val IO: ExecutorService = executor

    @JvmField
    val backgroundExecutor: ExecutorService = executor
}
