// Stand-in for a text field library's password-toggle end icon (ViewClickListener kind 11; no app
// code constructs that kind): it holds the password input and redraws its toggle after a change.
package app.fields

import android.widget.EditText

open class PasswordField(@JvmField var passwordView: EditText?) {
    /** Runs after the mask was switched; the stand-in draws no icon, so there is nothing to redo. */
    open fun refreshState() {}
}
