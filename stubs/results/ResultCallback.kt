// Stand-in for a library's success/failure callback (app.chat.ui.DispatchRunnable kind 18).
package results

interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onError(error: Exception)
}
