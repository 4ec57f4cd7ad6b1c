package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The app's alert dialog builder: AppCompat's, in the given dialog theme (0 for the app's default
 * alert theme), with `params` for the callers that set the message as a field.
 */
open class AlertDialogBuilder @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    AlertDialog.Builder(context, themeResId) {

    /** The dialog's texts as fields; setting one sets it on the builder. */
    inner class Params {
        var message: CharSequence? = null
            set(value) {
                field = value
                setMessage(value)
            }
    }

    @JvmField
    val params = Params()
}
