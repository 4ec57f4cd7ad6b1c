/*
 * Callable that pops the fragment's navigation back stack: kind 0 pops back to addContactFragment
 * and keeps it on the stack, while any other kind pops only the top destination.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import androidx.navigation.fragment.NavHostFragment

class NavigationAction(private val fragment: AnswerFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { val nav = NavHostFragment.findNavController(this.fragment); nav.popBackStack(R.id.addContactFragment, false) }
            else -> { val nav = NavHostFragment.findNavController(this.fragment); nav.popBackStack() }
        }
    }
}
