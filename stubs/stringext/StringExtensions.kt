// Stand-in for the Kotlin standard library's String.replace(Char, Char) under an invented name
// (app.chats.async.DispatchLambda kinds 20-21).
package stringext

object StringExtensions {
    @JvmStatic
    fun replaceChar(text: String, oldChar: Char, newChar: Char): String = text.replace(oldChar, newChar)
}
