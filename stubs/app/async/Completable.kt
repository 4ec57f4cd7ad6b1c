// kotlinx.coroutines' CompletableDeferred under the name app.lambdas.CaseLambda's kind 2 completes.
package app.async

typealias Completable<T> = kotlinx.coroutines.CompletableDeferred<T>
