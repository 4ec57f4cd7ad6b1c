/*
 * Handles responses for the edit screen in two modes. Mode 0 takes a TextHolder, resets the
 * fragment's photoId to 0 and posts an ActionRunnable with it to the main thread. Any other mode
 * takes a String message, which is what WelsarixEditClickListener's edit call is wired to. That
 * mode dispatches the session user's name under 50, shows the message when the host is a
 * MediaViewerActivity, and posts an EventMessage for the fragment.
 */
package app.welsarix.tasks

import app.attach.ListenerRegistry
import app.chat.async.TextHolder
import app.dispatch2.ActionRunnable
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import app.util.EventMessage
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import kotlin.jvm.internal.Lambda

class WelsarixMessageHandler(
    val fragment: WelsarixEditFragment,
    val actionType: Int
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(param: Any) {
        when (actionType) {
            0 -> {
                val content = param as TextHolder
                fragment.photoId = 0
                AppUtils.postToMainThread(ActionRunnable(fragment, 19, content))
            }
            else -> {
                val content = param as String
                val app = SpacesChatsApp.instance!!
                val user = app.sessionUser
                // With no session user, an empty name is dispatched.
                val name = user?.name ?: ""
                ListenerRegistry.dispatch(50, name)
                val parent = fragment.host
                val viewer = parent as? MediaViewerActivity
                // Any other host skips the message, but the EventMessage below is still posted.
                if (viewer != null) {
                    viewer.showMessageWithLink(-1, content, "")
                }
                AppUtils.postToMainThread(EventMessage(6, fragment))
            }
        }
    }
}
