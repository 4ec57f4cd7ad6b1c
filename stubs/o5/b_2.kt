// Stand-in under a generated name for WorkManager's settable future of a worker's outcome (app.core.DispatchRunnable
// kind 23).
package o5

import java.util.concurrent.CompletableFuture

open class b_2 : CompletableFuture<Any?>()
