package app.attach

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.Fragment
import app.chat.handlers.RoomClickListener
import app.chat.ui.ChatComposerBase
import app.welsarix.ui.WelsarixSectionView
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixSectionModel

/**
 * Shared dispatch action: each kind is one small job of its caller, run as a no-argument action
 * or as a click.
 * Kind 0 dismisses the dialog (the zags record's cancel button), 1 goes back from the chat
 * screen's back button, 2 opens a lawless room once its warning dialog is confirmed, 6 holds an
 * enum entry's annotations (no annotation loader stands behind the deserialization stand-ins, so
 * there are none), 13 records a pasted link once its preview request answered, and 20 loads the
 * edit widgets of a profile section.
 */
class DenyActionListener(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?
) : () -> Unit, View.OnClickListener {

    override fun onClick(v: View?) = invoke()

    override fun invoke() {
        when (kind) {
            0 -> (payload as DialogInterface).dismiss()
            1 -> @Suppress("DEPRECATION") (payload as Activity).onBackPressed()
            // Same navigation as a room that is not lawless.
            2 -> RoomClickListener(target as Fragment, payload as ChatRoomModel).onClick(null)
            6 -> Unit
            // Recorded links are not asked for again, and a sent text equal to the last one goes out
            // with its attachments only.
            13 -> (target as ChatComposerBase).recentLinks.add(payload as String)
            20 -> (target as WelsarixSectionView).loadWidgets((payload as WelsarixSectionModel).type)
        }
    }
}
