// Stand-in for a text field library's clear control (ViewClickListener kind 10; no app code
// constructs that kind): clearing empties the input it holds.
package app.fields

import android.widget.EditText

open class InputController(@JvmField var input: EditText?) {
    fun clearInput() {
        input?.text?.clear()
    }
}
