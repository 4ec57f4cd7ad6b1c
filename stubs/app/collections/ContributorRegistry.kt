// Stand-in for kotlin-reflect's synthetic-member contributor list (SyntheticJavaPartsProvider's parts) and
// the collection helper (CollectionsKt.addAll) scope.contributors calls.
package app.collections

object ContributorRegistry {
    @JvmField val contributors: List<Any> = ArrayList()
}

object CollectionOps {
    @JvmStatic fun <T> addAll(target: MutableCollection<in T>, items: Iterable<T>) = target.addAll(items)
}
