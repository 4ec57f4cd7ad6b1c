// Stand-in for kotlinx.coroutines' channel internals (a closable element queue, its closed marker,
// the holder of a channel, the undelivered-element handler and the exception hand-off), which
// LambdaCallback kinds 3 and 4 run; only the library's own code path reaches them.
package channelhandlers

/** Drops an element left in a closed channel; the cause is not needed for that. */
class UndeliveredElementHandler private constructor() : (Any?, Any?) -> Any? {
    override fun invoke(element: Any?, cause: Any?): Any? = Unit

    companion object {
        @JvmField val INSTANCE = UndeliveredElementHandler()
    }
}
