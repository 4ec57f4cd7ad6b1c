// Stand-in for Kotlin's own name and string helpers (Name, StringsKt, CharRange's iterator,
// capitalize utils) under the names ChatHelpers.nameWithoutPrefix, a kotlin-reflect internal, uses;
// only the library's own code path reaches it.
package app.names

/** An identifier, or a special name in angle brackets such as <init>. */
class SimpleName private constructor(private val text: String, @JvmField val isSpecial: Boolean) {
    fun asString(): String = text
    override fun toString() = text

    companion object {
        @JvmStatic
        fun identifier(name: String): SimpleName = SimpleName(name, false)

        @JvmStatic
        fun isValidIdentifier(name: String): Boolean =
            name.isNotEmpty() && !name.startsWith("<") && name.none { it == '.' || it == '/' || it == '\\' }
    }
}
