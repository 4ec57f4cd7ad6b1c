package lists

/**
 * Gathers, when a viewer opens, the items it pages through (the pictures or videos of every
 * message of a talk). Implementers give either collect() or collectItems(); the viewers read
 * the list as compile() or items(), typed as the list they keep.
 */
interface ListCompiler {
    fun collect(): ArrayList<out Any?> = collectItems()

    fun collectItems(): ArrayList<out Any?> = collect()

    @Suppress("UNCHECKED_CAST")
    fun <T> compile(): ArrayList<T> = collect() as ArrayList<T>

    @Suppress("UNCHECKED_CAST")
    fun <T> items(): ArrayList<T> = collect() as ArrayList<T>

    // The nodes next to node, for the graph walk of kotlin-reflect (DFS.Neighbors) that
    // app.holder.MultiRoleHolder also plays; a plain list has none.
    fun getNeighbors(node: Any?): Iterable<*> = emptyList<Any?>()
}
