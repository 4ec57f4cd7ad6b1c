// kotlinx.coroutines' executor-backed dispatcher (Executor.asCoroutineDispatcher) under the name
// app.concurrency.ExecutorFactory builds it by.
package dispatchers

import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

fun ExecutorDispatcher(executor: Executor) = executor.asCoroutineDispatcher()
