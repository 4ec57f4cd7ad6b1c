/*
 * Callback that sets the target seek listener's seekedSeconds back to zero.
 */
package app.chat.ui

class ResetStateAction(
    private val target: SeekGestureListener,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        target.seekedSeconds = 0
    }
}
