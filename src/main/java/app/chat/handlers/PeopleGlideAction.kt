/*
 * Pops the PeopleFragment's navigation back stack according to status. Values 0, 2 and 3 pop back
 * to destination 2131362632 and keep it, while 1 and any other value pop only the top entry.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import androidx.navigation.fragment.NavHostFragment

class PeopleGlideAction(
    private val fragment: PeopleFragment,
    private val status: Int
) : () -> Unit {
    override fun invoke() {
        when (status) {
            0 -> NavHostFragment.findNavController(fragment).popBackStack(2131362632, false)
            1 -> NavHostFragment.findNavController(fragment).popBackStack()
            2 -> NavHostFragment.findNavController(fragment).popBackStack(2131362632, false)
            3 -> NavHostFragment.findNavController(fragment).popBackStack(2131362632, false)
            else -> NavHostFragment.findNavController(fragment).popBackStack()
        }
    }
}
