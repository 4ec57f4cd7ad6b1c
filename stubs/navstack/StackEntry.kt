// Stand-in for the navigation library's fragment navigator internals (its pending operations and
// the factory of the observer it puts on a fragment's view lifecycle), which LambdaCallback kind 1
// runs; only the library's own code path reaches that kind.
package navstack

/** One destination on the back stack, by its id. */
class StackEntry(@JvmField val id: String)
