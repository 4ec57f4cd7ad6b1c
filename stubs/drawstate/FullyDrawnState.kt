// Stand-in for androidx.activity's FullyDrawnReporter state that app.window's executor reads: whether
// the activity has reported being fully drawn, under its lock.
package drawstate

class FullyDrawnState {
    @JvmField val lock = Any()
    @JvmField var fullyDrawnReported = false
}
