// Stand-in for kotlinx.coroutines' channel internals (a closable element queue, its closed marker,
// the holder of a channel, the undelivered-element handler and the exception hand-off), which
// LambdaCallback kinds 3 and 4 run; only the library's own code path reaches them.
package undelivered

object UndeliveredElements {
    /** Calls handler with element; a failure is returned, added to previous when there is one. */
    @JvmStatic
    fun callCatching(handler: (Any?) -> Any?, element: Any?, previous: Throwable?): Throwable? {
        try {
            handler(element)
        } catch (e: Throwable) {
            if (previous != null && previous !== e) {
                previous.addSuppressed(e)
                return previous
            }
            return RuntimeException("Exception in undelivered element handler for $element", e)
        }
        return previous
    }
}
