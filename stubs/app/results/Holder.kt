// Stand-in for kotlin-reflect's KotlinClassFinder.Result under an invented name: kind and the found
// class's reader (value) (app.chats.async.DispatchLambda kind 21).
package app.results

class Holder(@JvmField val kind: Int, @JvmField val value: Any?)
