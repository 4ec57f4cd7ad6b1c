// Stand-in for a completed coroutine's result holder under an invented name: getValue() gives the value
// it completed with (app.chats.async.DispatchLambda kind 4).
package coroutines

open class PendingValue(private val value: Any?) {
    open fun getValue(): Any? = value
}
