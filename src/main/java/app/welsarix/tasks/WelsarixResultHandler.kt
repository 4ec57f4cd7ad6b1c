/*
 * A response callback for the welsarix screen that posts a task chosen by kind and casts the
 * payload to the type that kind expects. Kinds 0 to 2 and the default build ActionRunnables with
 * codes 21 to 24, kind 3 posts an EventMessage, and kind 4 binds a UserPageModel.
 */
package app.welsarix.tasks

import app.chat.async.TextHolder
import app.dispatch2.ActionRunnable
import app.attach.AppUtils
import app.util.EventMessage
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.models.user.welsarix.CommonWelsarixModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment

class WelsarixResultHandler(
    private val fragment: WelsarixFragment,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> AppUtils.postToMainThread(ActionRunnable(fragment, 21, p1 as TextHolder))
            1 -> AppUtils.postToMainThread(ActionRunnable(fragment, 22, p1 as CommonWelsarixModel))
            2 -> AppUtils.postToMainThread(ActionRunnable(fragment, 23, p1 as ArrayList<*>))
            3 -> {
                // Only the payload's type is checked; the string itself is not used.
                p1 as String
                AppUtils.postToMainThread(EventMessage(7, fragment))
            }
            4 -> AppUtils.postToMainThread(WelsarixUserPageBinder(fragment, p1 as UserPageModel, 4))
            else -> AppUtils.postToMainThread(ActionRunnable(fragment, 24, p1 as String))
        }
    }
}
