// Stand-in for WorkManager's coroutine-to-future bridge (JobListenableFuture over its SettableFuture) as
// app.lambdas.CaseLambda's kind 9 completes it when the job ends.
package app.work

import java.util.concurrent.CompletableFuture

class SettableJobFuture : CompletableFuture<Any?>() {
    fun setFailure(error: Throwable): Boolean = completeExceptionally(error)
}

class JobFuture(@JvmField val future: SettableJobFuture = SettableJobFuture())
