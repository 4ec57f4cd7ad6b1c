/*
 * Keeps the antispam checkbox label in step with its state: each toggle rebuilds the two-line
 * label, tinting the description main color when checked and plain text color otherwise.
 */
package app.chats.async

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import com.alladex.app.cyrinex.R

class AntispamCheckListener(
    private val compoundButton: AppCompatCheckBox,
    private val fragment: MailSettingsDialogFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        val string = MailSettingsDialogFragment.buildAntispamText(if (isChecked) R.color.main_color else R.color.text)

        compoundButton.text = string
    }
}
