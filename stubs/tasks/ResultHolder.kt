// Stand-in for a library's holder of the task a callable's result goes to (app.dispatch2.ActionRunnable
// kind 11).
package tasks

class ResultHolder(@JvmField val task: Any?)
