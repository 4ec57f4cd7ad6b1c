/*
 * Runs the action of the list item picked in a dialog. The action code passed in decides whether
 * the clicked index or a fixed item is used.
 */
package app.chats.async

import android.content.DialogInterface
import app.attach.ListItem

class ActionsDialogClickListener(
    val action: Int,
    val actions: List<ListItem>
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (action) {
            0 -> {
                // An out-of-range index, or an item with no action, does nothing.
                if (i >= 0 && i < actions.size) {
                    actions[i].action?.run()
                }
            }
            1 -> {
                if (i >= 0 && i < actions.size) {
                    actions[i].action?.run()
                }
            }
            // Codes 2 and 3 ignore the clicked index and always run the first or second item. That
            // item and its action must exist.
            2 -> actions[0].action!!.run();
            3 -> actions[1].action!!.run();
            else -> {
                if (i >= 0 && i < actions.size) {
                    actions[i].action?.run()
                }
            }
        }
    }
}
