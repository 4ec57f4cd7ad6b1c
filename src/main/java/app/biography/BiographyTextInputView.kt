/*
 * Shows one editable biography field. setModel puts the model's title in the label and its value
 * in the input, which replaces anything typed there, so a second call discards unsaved edits.
 */
package app.biography

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyTextInputModel
import com.alladex.app.cyrinex.views.EditTextWithClearFocus

class BiographyTextInputView(context: Context) : LinearLayout(context) {
  private val titleView: TextView
  private val valueInput: EditTextWithClearFocus

  fun setModel(model: BiographyTextInputModel) {
    titleView.text = model.title
    valueInput.setText(model.value)
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.biography_text_input_view, this, true)
    titleView = findViewById(R.id.title)
    valueInput = findViewById(R.id.value_input)
  }
}
