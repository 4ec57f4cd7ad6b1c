/*
 * Runnable that applies a member change to TalkMembersAdapter: kind 0 upserts the model, and any
 * other kind removes it.
 */
package app.mail.dialog

import com.alladex.app.cyrinex.models.mail.TalkMemberModel

class TalkMemberActionTask(
        val owner: TalkMembersAdapter,
        val model: TalkMemberModel,
        val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                this.owner.upsertModel(this.model)
            }
            else -> {
                this.owner.removeModel(this.model)
            }
        }
    }
}
