package collections

/** A new ArrayList holding the collection's items in its order. */
fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)
