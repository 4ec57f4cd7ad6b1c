// Stand-ins for Firebase components' OptionalProvider and LazySet that app.dispatch2.ActionRunnable
// kinds 7-8 fill (a provider set once, handing itself to a waiting handler; a set of values built
// lazily from providers); no app code constructs those kinds.
package components

class ChatConstants {
    /** Told of the provider once it is set. */
    fun interface Handler {
        fun handle(provider: Any?)
    }

    @JvmField var handler: Handler? = null
    @JvmField var provider: Any? = EMPTY

    companion object {
        @JvmField val EMPTY = Any()
    }
}

class LazySet {
    /** The values once built, else null while only providers are known. */
    @JvmField var values: MutableSet<Any?>? = null
    @JvmField val providers: MutableSet<Any?> = HashSet()
}
