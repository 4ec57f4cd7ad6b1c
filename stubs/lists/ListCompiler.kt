// Stand-in for kotlin's DFS.Neighbors (kotlin-reflect's graph walk): the nodes next to a node; and the item
// collecting role app.holder.MultiRoleHolder's list kind (22) plays.
package lists

interface ListCompiler {
    fun getNeighbors(node: Any?): Iterable<*>

    // Every item of the holder's list, in its order
    fun collectItems(): ArrayList<Any?>
}
