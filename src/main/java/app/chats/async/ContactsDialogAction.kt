/*
 * Zero-argument callback tied to a ContactsFragment. Action 0 navigates to the contact list screen
 * with a "welsarix" flag and the session user's name as arguments; any other value pops the back
 * stack. It always returns Unit.
 */
package app.chats.async

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.core.os.bundleOf
import app.navigation.ChatNavigator

class ContactsDialogAction(private val fragment: ContactsFragment, private val action: Int) :
    Function0<Any> {

    override fun invoke(): Any {

        // Action 0 opens contactListFragment with "welsarix" set and the session user's name. Any
        // other value calls l() on the same controller.
        when (action) {
            0 -> {
                val navController = NavHostFragment.findNavController(fragment)
                val kvp1 = Pair("welsarix", true)

                // With no session user, or a user without a name, the name argument is an empty
                // string; the !! throws if the app instance is null.
                val userName = SpacesChatsApp.getInstance()!!.getSessionUser()?.getName() ?: ""

                val kvp2 = Pair("name", userName)
                ChatNavigator.openScreen(
                    navController,
                    R.id.contactListFragment,
                    bundleOf(kvp1, kvp2),
                    null,
                    0,
                    12
                )
            }

            else -> {
                // The Boolean result is dropped; with nothing to pop the call changes nothing.
                NavHostFragment.findNavController(fragment).popBackStack()
            }
        }
        return Unit
    }
}
