// Stand-ins for the Kotlin standard library's internal collection helpers under generated names
// (app.cyrinex.functions.SpacesChatsLambda kind 19): x_2.F a map's capacity for n entries, l_2.h0 a
// collection's size or 10.
package w8

object x_2 {
    @JvmStatic
    fun F(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75f) + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}

object l_2 {
    @JvmStatic
    fun h0(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10
}
