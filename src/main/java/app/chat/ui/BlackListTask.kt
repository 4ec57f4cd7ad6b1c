/*
 * Removes a blacklisted user in three steps chosen by mode: 0 starts removal through
 * BlacklistLoader with a mode-1 task as callback, 1 hides progress and posts mode 2 to the main
 * thread, and 2 drops the model from the adapter and dispatches event 6.
 */
package app.chat.ui

import app.chat.async.BlacklistLoader
import app.attach.AppUtils
import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.BlackListFragment

class BlackListTask(
    val fragment: BlackListFragment,
    val holder: BlackListViewHolder,
    val mode: Int
) : Runnable {

    private var target = holder.selectedUser

    override fun run() {
        when (mode) {
            0 -> {
                AppUtils.showToast(2132017912, SpacesChatsApp.resolveContext(fragment.activity))
                val ctx = SpacesChatsApp.resolveContext(fragment.activity)
                BlacklistLoader.removeFromBlacklist(ctx, holder.selectedUser!!.user!!.name!!, BlackListTask(fragment, holder, 1))
            }
            1 -> {
                AppUtils.hideProgress()
                // The target is carried forward, so step 2 removes the user captured when the
                // mode-1 task was built.
                SpacesChatsApp.postToMainThread(BlackListTask(fragment, holder, 2).also { it.target = target })
            }
            else -> {
                fragment.adapter!!.removeModel(target!!)
                ListenerRegistry.dispatch(6, target!!.user!!.name)
            }
        }
    }
}
