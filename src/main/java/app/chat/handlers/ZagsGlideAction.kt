/*
 * Pops the ZagsFragment's navigation back stack to destination 2131362632 when mode is 0 and to
 * 2131362631 otherwise, keeping the target destination in both cases.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import androidx.navigation.fragment.NavHostFragment

class ZagsGlideAction(
    private val mode: Int,
    private val fragment: ZagsFragment
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> NavHostFragment.findNavController(fragment).popBackStack(2131362632, false)
            else -> NavHostFragment.findNavController(fragment).popBackStack(2131362631, false)
        }
    }
}
