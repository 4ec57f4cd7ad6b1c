package app.cyrinex.functions

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import app.chat.handlers.ChatMessageAdapter
import app.chat.handlers.InviteFriendsController
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import com.alladex.app.cyrinex.ui.chat.fragments.CommRoomsFragment
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment
import kotlin.jvm.internal.Lambda

/**
 * A callback with no argument that closes or finishes what [target] shows once an action is
 * done: [kind] selects the body, as in SpacesChatsLambda.
 */
class DismissCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        when (kind) {
            // The track player's remover: its header row leaves the chat list.
            1 -> {
                val adapter = target as ChatMessageAdapter
                adapter.removeFromHeaders(adapter.trackFooter)
            }
            // The community rooms title button opens the rooms menu.
            2 -> NavHostFragment.findNavController(target as ChatRoomsFragment).navigate(R.id.menuFragment, null, null)
            // The home crumb of the community rooms screen goes back to the home screen.
            3 -> NavHostFragment.findNavController(target as CommRoomsFragment).popBackStack()
            // The friends were invited: the selection is emptied.
            4 -> (target as InviteFriendsController).selectedUsers.clear()
            // The dialog's request succeeded: the dialog closes.
            5 -> (target as DialogFragment).dismissAllowingStateLoss()
            // The settings request answered: its button may be pressed again.
            // (The answer comes on the request's thread: the view is enabled on its own.)
            6 -> (target as View).let { view -> view.post { view.isEnabled = true } }
            // "Mark all as read": the pendings list is loaded again from its first page.
            10 -> (target as FriendsPendingsFragment).refresh()
            // The message menu closes once the moderator was called.
            else -> (target as AlertDialog).dismiss()
        }
    }
}
