package app.lambdas

/**
 * Small string helpers the screens and the HTTP and naming code share: joining parts into one
 * string, containment tests, trimming and prefix/suffix handling.
 */
object StringUtils {
    /** The parts' string forms one after another; a null part gives "null", as in a template. */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    /** The words with the separator between them: ["a", "b"] and " " give "a b". */
    @JvmStatic
    fun join(parts: Iterable<*>, separator: CharSequence): String = parts.joinToString(separator)

    @JvmStatic
    fun contains(text: CharSequence, part: CharSequence): Boolean = text.contains(part)

    @JvmStatic
    fun containsText(text: CharSequence, part: CharSequence): Boolean = text.contains(part)

    /** The text without leading and trailing whitespace. */
    @JvmStatic
    fun trimText(text: CharSequence): CharSequence = text.trim()

    /** The text with the prefix taken off its start when it begins with it: "get", "getFoo" give "Foo". */
    @JvmStatic
    fun removePrefix(prefix: String, text: String): String = text.removePrefix(prefix)

    /** The text with the suffix after it: a label and ":" give "label:". */
    @JvmStatic
    fun addSuffix(text: String?, suffix: String): String = (text ?: "") + suffix
}

/** Prefix tests that can ignore case. */
object StringUtils2 {
    @JvmStatic
    fun startsWithText(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    // The same under the names ChatHelpers.nameWithoutPrefix (a kotlin-reflect internal) calls.
    @JvmStatic
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)
}
