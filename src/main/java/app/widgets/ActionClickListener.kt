/*
 * Dispatches a dialog button click by kind to one of four target types. Kind 0 clears the date
 * picker. Kind 1 runs a list item's action. Kind 2 saves and applies a video resolution. Any other
 * kind rebuilds a dialog's content.
 */
package app.widgets

import android.content.DialogInterface
import android.view.View
import app.attach.ListItem
import app.chat.ui.VideoPlayerFragment
import fragments.BaseDialogFragment
import com.alladex.app.cyrinex.SpacesChatsApp

class ActionClickListener(private val kind: Int, private val target: Any) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                val t = target as DatePickerFragment
                // The picker reports month -1, which no real Calendar month uses, so the listener
                // can tell a reset from a real date.
                t.dateListener?.onDateSet(null, 0, -1, 0)
                di.dismiss()
            }
            1 -> {
                val items = target as ArrayList<ListItem>
                // Android's button constants are negative, so this check also ignores clicks on
                // the dialog's own buttons.
                if (0 <= i && i < items.size) {
                    items[i].action?.run()
                }
            }
            2 -> {
                target as VideoPlayerFragment
                val app = SpacesChatsApp.instance!!
                // The chosen index is saved before the switch, so the next player starts with it.
                app.prefs.edit().putInt("current_resolution", i).apply()
                target.switchResolution(i)
                di.dismiss()
            }
            else -> {
                target as BaseDialogFragment
                val customView: View = target.createContentView(false)
                // Builds the content view again and then applies the stored resolution, if there
                // is one.
                target.dialog?.setContentView(customView)

                target.resolution?.let {
                    target.applyResolution(it)
                }
            }
        }
    }
}
