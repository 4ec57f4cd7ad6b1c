// Stand-in for the Kotlin compiler's NoWhenBranchMatchedException thrower under an invented name
// (app.chats.async.DispatchLambda kind 21).
package errors

class UnmatchedBranchException(line: Int, column: Int) : RuntimeException("No branch matched ($line:$column)")
