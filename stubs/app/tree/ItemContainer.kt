// Stand-in for a library's item tree that app.multi.DelegatingHelper's collecting kind walks: each item is
// handed to the visitor, which adds it to a list.
package app.tree

interface ItemTree {
    fun accept(visitor: (Any?) -> Any?)
}

interface ItemContainer {
    fun tree(): ItemTree
}

class CollectingVisitor(@JvmField val list: ArrayList<Any?>) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        list.add(item)
        return Unit
    }
}
