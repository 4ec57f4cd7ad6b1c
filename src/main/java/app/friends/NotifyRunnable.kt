/*
 * Runs the insert step that SortedModelUpdater posts through AppUtils.postToMainThread, putting an
 * updated model into the pending-friends adapter.
 */
package app.friends

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment

class NotifyRunnable(val fragment: FriendsPendingsFragment, val model: SortedModel, val kind: Int) :
    Runnable {
    override fun run() {
        // Every kind value takes the same path and inserts the model; a null adapter skips the
        // call.
        when (kind) {
            0 -> fragment.adapter?.insertModel(model)
            1 -> fragment.adapter?.insertModel(model)
            2 -> fragment.adapter?.insertModel(model)
            else -> fragment.adapter?.insertModel(model)
        }
    }
}
