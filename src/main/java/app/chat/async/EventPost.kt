/*
 * Invokes the completion callback when run; every kind value takes the same branch.
 */
package app.chat.async

import callbacks.CompletionCallback

class EventPost(
    private val callback: CompletionCallback,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            else -> callback.invoke()
        }
    }
}
