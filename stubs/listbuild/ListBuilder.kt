// Stand-in for the Kotlin standard library's list builder (buildList's backing list) under an invented name
// (app.chats.async.DispatchLambda kind 20).
package listbuild

class ListBuilder : ArrayList<Any?>()
