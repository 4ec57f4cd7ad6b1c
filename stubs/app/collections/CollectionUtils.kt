// Stand-ins for the Kotlin standard library's collection helpers as kotlin-reflect's code reaches them
// under an invented name (app.chats.async.DispatchLambda kinds 19-20): combine is plus, single is single.
package app.collections

object CollectionUtils {
    @JvmStatic
    fun combine(first: Collection<*>, second: Collection<*>): Collection<Any?> = first + second

    @JvmStatic
    fun single(items: Collection<*>): Any? = items.single()
}
