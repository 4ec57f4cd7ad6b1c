// Stand-in for a library job's cancelled state (app.chat.ui.DispatchRunnable kind 26).
package states

class CancelableState(@JvmField val cause: Throwable? = null)
