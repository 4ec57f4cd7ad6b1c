// Stand-in for androidx.fragment's internal transition effect info (app.dispatch2.ActionRunnable kind 3):
// completing the effect completes its operation.
package fragments

class TransitionInfo(@JvmField val operation: FragmentOperation) {
    fun completeEffect() = operation.complete()
}
