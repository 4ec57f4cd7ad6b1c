// Stand-ins for the Kotlin standard library's generateSequence and Sequence.last under an invented name
// (app.chats.async.DispatchLambda kind 1).
package sequences

object SequenceHelpers {
    @JvmStatic
    fun <T : Any> generate(next: (T) -> T?, seed: T?): Sequence<T> = generateSequence(seed, next)

    @JvmStatic
    fun <T> last(items: Sequence<T>): T = items.last()
}
