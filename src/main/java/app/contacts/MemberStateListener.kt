package app.contacts

import com.alladex.app.cyrinex.models.mail.TalkMemberModel

/**
 * Told what becomes of a talk member that the user deletes from a MemberView row: the request was
 * sent (the row goes away at once), the server removed the member, or the server refused and the
 * row comes back. The talk settings screen and the members list both listen.
 */
interface MemberStateListener {
    fun onMemberDeleted(model: TalkMemberModel)

    fun onMemberRemoved(model: TalkMemberModel)

    fun onMemberActionFailed(model: TalkMemberModel)
}
