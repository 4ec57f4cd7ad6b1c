// Stand-in for an event bus's internals (a library's post queue and its value holder), reached only by
// TaskRunnable kinds 15 and 27.
package eventbus

/** Delivers queued posts to their subscribers. */
open class PostDispatcher {
    open fun deliver(post: Any?) {}
}

/** Holds one value for a later callback. */
class Holder(@JvmField var value: Any?)
