/*
 * Inflates a confirmation layout into this LinearLayout and exposes setters for its question,
 * title, and yes and no buttons. ConfirmClickListener builds one of these, fills in the question
 * and both actions, and inserts it next to or inside the button being confirmed.
 */
package app.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView

class ConfirmDialogView(context: Context) : LinearLayout(context, null) {

    private val questionView: TextView
    private val yesButton: ButtonView
    private val noButton: ButtonView
    private val titleView: TextView

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below work right away.
        LayoutInflater.from(context).inflate(R.layout.view_confirm, this, true)

        questionView = findViewById<View>(R.id.question) as TextView
        titleView = findViewById<View>(R.id.title) as TextView

        // The yes button is R.id.action_dismis and the no button is R.id.countr_ok; each gets its
        // own tint color.
        yesButton = findViewById<ButtonView>(R.id.action_dismis).apply {
            applyIconTint(R.color.confirm_yes, false)
        }

        noButton = findViewById<ButtonView>(R.id.countr_ok).apply {
            applyIconTint(R.color.confirm_no, false)
        }
    }

    fun setQuestion(question: CharSequence?) {
        questionView.text = question
    }

    fun setTitle(title: String?) {
        titleView.text = title
        // Calling this makes the title visible even when title is null.
        titleView.visibility = View.VISIBLE
    }

    fun setYesAction(listener: View.OnClickListener?) {
        // Passing null removes the click handler.
        yesButton.setOnClickListener(listener)
    }

    fun setNoAction(listener: View.OnClickListener?) {
        noButton.setOnClickListener(listener)
    }

    fun setYesText(value: String?) {

        yesButton.setText(value)
    }

    fun setNoText(value: String?) {
        noButton.setText(value)
    }

    /**
     * Changes only the question's color; the title and buttons keep theirs.
     */
    fun setTextColor(color: Int) {
        questionView.setTextColor(color)
    }

}
