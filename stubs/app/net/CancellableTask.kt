// OkHttp's Call under the name app.lambdas.CaseLambda's kind 10 cancels when the awaiting coroutine ends.
package app.net

typealias CancellableTask = okhttp3.Call
