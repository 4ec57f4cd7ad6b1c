package handlers

import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

/**
 * Leaves a chat room: kind 3 is the home crumb of the breadcrumb menu and goes back to the home
 * screen (the rooms list, main_screen); the other kinds go back one screen.
 */
class TransitionListener(val fragment: ChatFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        val navController = NavHostFragment.findNavController(fragment)
        if (kind == 3) {
            navController.popBackStack(R.id.main_screen, false)
        } else {
            navController.popBackStack()
        }
    }
}
