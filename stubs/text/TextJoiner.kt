// Stand-in for the Kotlin standard library's string concatenation helper under an invented name
// (app.chats.async.DispatchLambda kind 6): the parts one after the other, a null part read as "null".
package text

object TextJoiner {
    @JvmStatic
    fun join(vararg parts: Any?): String = parts.joinToString("")
}
