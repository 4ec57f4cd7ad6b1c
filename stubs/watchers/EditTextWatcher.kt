// Stand-in for the Facebook SDK's automatic event text watcher, which only that SDK's own code path
// reaches (app.chat.ui.DispatchRunnable kind 13): it remembers the edit texts it watches.
package watchers

import android.widget.EditText
import java.util.WeakHashMap

class EditTextWatcher {
    private val watched = WeakHashMap<EditText, Boolean>()

    fun watch(view: EditText) {
        watched[view] = true
    }
}
