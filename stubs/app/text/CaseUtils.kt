// Stand-in for Kotlin's own name and string helpers (Name, StringsKt, CharRange's iterator,
// capitalize utils) under the names ChatHelpers.nameWithoutPrefix, a kotlin-reflect internal, uses;
// only the library's own code path reaches it.
package app.text

import java.util.Locale

object CaseUtils {
    @JvmStatic
    fun isUpperCaseAt(index: Int, text: String): Boolean = text[index] in 'A'..'Z'

    @JvmStatic
    fun toLowerCase(text: String): String = text.lowercase(Locale.ROOT)
}
