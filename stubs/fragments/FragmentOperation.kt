// Stand-in for a fragment transition operation of androidx.fragment's SpecialEffectsController (its
// Operation is internal there): the pending cancellation signals, the fragment's view and the state the
// view ends in (1 removed, 2 visible, 3 gone, 4 invisible).
package fragments

import android.view.View
import androidx.core.os.CancellationSignal

open class FragmentOperation(@JvmField val fragment: OperationFragment, @JvmField val finalState: Int) {
    @JvmField val signals = HashSet<CancellationSignal>()
    @JvmField var completed = false

    open fun complete() {
        completed = true
    }

    // The operation's fragment as the controller reads its view
    class OperationFragment(@JvmField val mView: View?)
}
