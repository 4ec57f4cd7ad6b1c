// Another name for Guava's ListenableFuture, the future WorkManager and the library kinds of
// app.chat.ui.DispatchRunnable (26) and app.dispatch2.ActionRunnable (6) cancel or delegate to.
package app.task

typealias CancellableFuture = com.google.common.util.concurrent.ListenableFuture<*>
