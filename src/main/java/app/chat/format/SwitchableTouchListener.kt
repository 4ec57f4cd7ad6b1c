/*
 * A touch listener chosen by type. Type 0 lets a focused EditTextWithClearFocus keep touch events
 * from its parent. Other types feed lift-offs to an InputController as taps and track whether they
 * repeat.
 */
package app.chat.format

import android.view.MotionEvent
import android.view.View
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import input.InputController

class SwitchableTouchListener(private val type: Int, private val ref: Any) :
  View.OnTouchListener {

  override fun onTouch(view: View, event: MotionEvent?): Boolean {
    when (type) {
      0 -> {
        val editText = ref as EditTextWithClearFocus
        if (editText.hasFocus()) {
          // While the field has focus, the parent may not intercept its touches. A masked action
          // of 8 gives interception back and consumes the event.
          view.parent.requestDisallowInterceptTouchEvent(true)
          if ((event!!.action and 255) == 8) {
            view.parent.requestDisallowInterceptTouchEvent(false)
            return true
          }
        }
        return false
      }

      else -> {
        val controller = ref as InputController
        if (event!!.action == MotionEvent.ACTION_UP) {
          // A negative gap, from a clock set back, also starts a new sequence. handleTap runs with
          // the flag as set here, and then the flag and time are prepared for the next tap.
          val elapsed = System.currentTimeMillis() - controller.lastTapTime
          // A tap more than 300 ms after the previous one starts a new sequence
          if (elapsed !in 0L..300L) {
            controller.repeatTap = false
          }
          controller.handleTap()
          controller.repeatTap = true
          controller.lastTapTime = System.currentTimeMillis()
        }
        // Returning false leaves the event to any other handling.
        return false
      }
    }
  }
}
