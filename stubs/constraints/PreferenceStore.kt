// Stand-in for WorkManager's constraint listener (app.dispatch2.ActionRunnable kind 0): told the
// tracker's new state.
package constraints

fun interface PreferenceStore {
    fun onChanged(state: Any?)
}
