package app.collections

/** The one empty set that the set factories hand out. */
object EmptySets {
    @JvmField
    val EMPTY: Set<Any?> = emptySet()
}
