/*
 * Runs a follow-up on the chat fragment: mode 0 pops the back stack, modes 1 and 2 set enabled to
 * false and true, and any other mode calls roomListener if it is set.
 */
package app.chat.handlers

import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class ChatFragmentAction(private val fragment: ChatFragment, private val actionMode: Int) : Function0<Unit> {
    override fun invoke() {
        when (actionMode) {
            0 -> NavHostFragment.findNavController(fragment).popBackStack()
            1 -> fragment.enabled = false
            2 -> fragment.enabled = true
            else -> {
                val listener = fragment.roomListener
                listener?.invoke()
            }
        }
    }
}
