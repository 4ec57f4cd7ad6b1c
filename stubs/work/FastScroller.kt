// Another name for WorkManager's retry result, which app.dispatch2.ActionRunnable kind 6 sets on a
// constraint tracking worker's future when its constraints are unmet.
package work

typealias FastScroller = androidx.work.ListenableWorker.Result.Retry
