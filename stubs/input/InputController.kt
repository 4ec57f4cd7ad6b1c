// Stand-in for a view library's tap controller that SwitchableTouchListener's second kind drives
// (no app code constructs that kind): it counts taps that follow each other within 300 ms.
package input

class InputController {
    @JvmField var lastTapTime = 0L
    @JvmField var repeatTap = false
    @JvmField var tapCount = 0

    /** A tap: counts on while taps repeat, starts over at one otherwise. */
    fun handleTap() {
        tapCount = if (repeatTap) tapCount + 1 else 1
    }
}
