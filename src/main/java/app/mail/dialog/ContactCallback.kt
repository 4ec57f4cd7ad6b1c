/*
 * For WHAT_TALK_CREATED, hands the received talk info to the main thread through UiActionRunnable.
 * For any other what, it copies this contact's mtime onto a returned contact that equals it.
 */
package app.mail.dialog

import app.chat.callbacks.UiActionRunnable
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkInfoModel

class ContactCallback(
    val contact: ContactModel,
    val what: Int
) : Function1<Any?, Unit?> {

    override fun invoke(p1: Any?): Unit {
        when (what) {
            WHAT_TALK_CREATED -> {
                SpacesChatsApp.postToMainThread(
                    UiActionRunnable(
                        contact,
                        21,
                        p1 as TalkInfoModel?
                    )
                )
            }
            else -> {
                ((p1 as SortedModel?) as? ContactModel)?.let {
                    if (contact == it) {
                        it.mtime = contact.mtime
                    }
                }
            }
        }
    }

    companion object {
        const val WHAT_TALK_CREATED = 0
    }

}
