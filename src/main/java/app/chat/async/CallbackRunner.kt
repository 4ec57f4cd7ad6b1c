package app.chat.async

import callbacks.CompletionCallback

/**
 * Runs a command on the thread it is posted to (the main thread, for the reaction and search
 * answers that update views); the kind only tells which caller posted it.
 */
class CallbackRunner(private val callback: CompletionCallback, val kind: Int) : Runnable {
    override fun run() {
        callback.complete()
    }
}
