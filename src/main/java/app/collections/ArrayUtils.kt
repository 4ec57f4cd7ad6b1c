package app.collections

/** List helpers: a fixed list of the given items, and a growable list holding an array's items. */
object ArrayUtils {
    @JvmStatic
    fun <T> asList(vararg items: T): List<T> = items.asList()

    @JvmStatic
    fun <T> arrayListOf(items: Array<out T>): ArrayList<T> = ArrayList(items.asList())
}
