// Stand-in for a library's cancellable operation (ViewClickListener kind 12; no app code
// constructs that kind).
package app.cancel

interface Cancellable {
    fun cancel()
}
