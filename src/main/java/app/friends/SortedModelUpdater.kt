/*
 * Updates the add-friend state of one user's row when invoked with an index and a SortedModel. The
 * position chosen at construction picks the change: 0 marks the row as already friends, 1 clears
 * that, 2 marks a pending request, and any other value clears the pending flag. A matching row
 * keeps only its AddFriendModel buttons, and the changed model is handed to the main thread
 * through NotifyRunnable.
 */
package app.friends

import app.attach.AppUtils
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.models.user.friend.AddFriendModel
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment
import kotlin.Function2
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 2 so an instance works as a two-argument Kotlin function; the first
 * argument is ignored.
 */
class SortedModelUpdater(val userId: Int, val fragment: FriendsPendingsFragment, val position: Int) :
    Lambda<Unit>(2), Function2<Int, SortedModel, Unit> {
    override fun invoke(p1: Int, model: SortedModel) {
        when (position) {
            0 -> {
                // Only a UserListItemModel whose outerId equals userId is changed; every other
                // model passes through untouched and nothing is posted.
                if (model is UserListItemModel && userId == model.outerId) {
                    val alongButtons = model.alongButtons
                    // A new list replaces alongButtons, so buttons of any other type are dropped.
                    // For example, a row holding an AddFriendModel and one other button ends up
                    // with just the AddFriendModel.
                    val filteredButtons = ArrayList<BaseModel>()
                    for (button in alongButtons) {
                        if (button is AddFriendModel) {
                            button.alreadyFriends = true
                            filteredButtons.add(button)
                        }
                    }
                    model.alongButtons = filteredButtons
                    // The same model object, now changed, is posted with kind 0.
                    AppUtils.postToMainThread(NotifyRunnable(fragment, model, 0))
                }
            }
            1 -> {
                if (model is UserListItemModel && userId == model.outerId) {
                    val alongButtons = model.alongButtons
                    val filteredButtons = ArrayList<BaseModel>()
                    for (button in alongButtons) {
                        if (button is AddFriendModel) {
                            button.alreadyFriends = false
                            filteredButtons.add(button)
                        }
                    }
                    model.alongButtons = filteredButtons
                    AppUtils.postToMainThread(NotifyRunnable(fragment, model, 1))
                }
            }
            2 -> {
                if (model is UserListItemModel && userId == model.outerId) {
                    val alongButtons = model.alongButtons
                    val filteredButtons = ArrayList<BaseModel>()
                    for (button in alongButtons) {
                        if (button is AddFriendModel) {
                            button.pendingExists = true
                            filteredButtons.add(button)
                        }
                    }
                    model.alongButtons = filteredButtons
                    AppUtils.postToMainThread(NotifyRunnable(fragment, model, 2))
                }
            }
            else -> {
                if (model is UserListItemModel && userId == model.outerId) {
                    val alongButtons = model.alongButtons
                    val filteredButtons = ArrayList<BaseModel>()
                    for (button in alongButtons) {
                        if (button is AddFriendModel) {
                            button.pendingExists = false
                            filteredButtons.add(button)
                        }
                    }
                    model.alongButtons = filteredButtons
                    // Kind 3 is posted for every other position, including negative ones.
                    AppUtils.postToMainThread(NotifyRunnable(fragment, model, 3))
                }
            }
        }
    }
}
