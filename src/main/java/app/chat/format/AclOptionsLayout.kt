package app.chat.format

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * The body of the access-rights dialog: it holds the container of the groups' radio buttons and
 * the type of the group chosen last, which the dialog sends when OK is pressed.
 */
class AclOptionsLayout(context: Context) : FrameLayout(context) {

    lateinit var container: LinearLayout

    /** The type of the checked group; each button's tap (AclTypeSyncAction) sets it. */
    var selectedType = 0

    /** The type to send: the checked group's. */
    val currentType: Int
        get() = selectedType
}
