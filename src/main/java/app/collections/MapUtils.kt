package app.collections

/**
 * Map helpers: a map built from pairs, in their order, and the initial capacity of a hash map
 * or set that is to hold a given number of entries without growing.
 */
object MapUtils {
    @JvmStatic
    fun <K, V> fromPairs(vararg pairs: Pair<K, V>): Map<K, V> {
        val map = LinkedHashMap<K, V>(capacityFor(pairs.size))
        for (pair in pairs) map[pair.first] = pair.second
        return map
    }

    // The default load factor is 0.75: room for expectedSize entries needs expectedSize / 0.75.
    @JvmStatic
    fun capacityFor(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75f) + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
