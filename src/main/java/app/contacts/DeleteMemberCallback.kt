package app.contacts

import callbacks.CompletionCallback
import com.alladex.app.cyrinex.models.mail.TalkMemberModel

/**
 * The answer to deleteTalkMember for one member row: kind 0 (success) reports the member removed,
 * any other kind (error) reports the failure, to the row's listener while it is still alive.
 */
class DeleteMemberCallback(
    private val view: MemberView,
    private val member: TalkMemberModel,
    private val kind: Int
) : CompletionCallback() {

    override fun execute() {
        val listener = view.stateListener.get() ?: return
        if (kind == 0) {
            listener.onMemberRemoved(member)
        } else {
            listener.onMemberActionFailed(member)
        }
    }
}
