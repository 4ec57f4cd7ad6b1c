// Stand-in for the navigation library's fragment navigator internals (its pending operations and
// the factory of the observer it puts on a fragment's view lifecycle), which LambdaCallback kind 1
// runs; only the library's own code path reaches that kind.
package navigation

class FragmentScreenNavigator(@JvmField val observerFactory: (Any?) -> Any?) {
    @JvmField val pendingOperations = ArrayList<Any?>()
}
