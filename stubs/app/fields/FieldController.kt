// Stand-in for a text field library's clear-text end icon (ViewClickListener kind 9; no app code
// constructs that kind): it holds the field's input and is told after the text is cleared.
package app.fields

import android.widget.EditText

open class FieldController(@JvmField var input: EditText?) {
    /** Runs after the clear icon emptied the input; the stand-in has nothing more to update. */
    open fun onTextCleared() {}
}
