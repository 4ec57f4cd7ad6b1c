/*
 * Shows an inline yes/no confirmation in place of a button's click action. Yes runs the original
 * listener through a MultiClickListener; No removes the pending confirmation through
 * ButtonClickListener action 0.
 */
package app.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.chat.handlers.MultiClickListener
import com.alladex.app.cyrinex.views.base.ButtonView

class ConfirmClickListener(
    private val button: ButtonView,
    private val params: ViewGroup.LayoutParams?,
    private val container: ViewGroup?,
    private val onDone: Runnable?,
    private val question: CharSequence?,
    private val listener: View.OnClickListener
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // pendingHide stops a second click from adding a second dialog while one is shown.
        if (button.pendingHide) return

        button.pendingHide = true

        val dialog = ConfirmDialogView(button.context).apply {
            setQuestion(question)

            setYesAction(MultiClickListener(button, listener, view, 6))
            setNoAction(ButtonClickListener(button, 0))
        }

        button.pendingTask = dialog

        // With params, container must be non-null. Without them, the button's own content is
        // hidden and the dialog takes full width.
        if (params != null) {
            container!!.addView(dialog, params)
        } else {
            button.container!!.visibility = View.GONE
            button.addView(dialog, LinearLayout.LayoutParams(-1, -2))
        }

        // onDone runs after the dialog is attached.
        onDone?.run()
    }

}
