// Stand-in for Kotlin's own name and string helpers (Name, StringsKt, CharRange's iterator,
// capitalize utils) under the names ChatHelpers.nameWithoutPrefix, a kotlin-reflect internal, uses;
// only the library's own code path reaches it.
package app.lambdas

object StringUtils2 {
    @JvmStatic
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)
}
