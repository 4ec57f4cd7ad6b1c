// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.versions

/** A metadata version; one of major 1 or 2 is readable, and a strict version must match exactly. */
class MetadataVersion(@JvmField val numbers: IntArray, @JvmField val strict: Boolean) {
    fun isCompatible(current: MetadataVersion): Boolean {
        val major = numbers.getOrElse(0) { 0 }
        if (strict) return numbers.contentEquals(current.numbers)
        return major != 0 && major <= current.numbers[0] + 1
    }

    companion object {
        @JvmField val current = MetadataVersion(intArrayOf(2, 1, 0), false)
    }
}

object StringsValidator {
    /** The extra strings must all be present. */
    @JvmStatic
    fun validate(strings: Array<String>) {
        for (s in strings) requireNotNull(s)
    }
}
