/*
 * Acts as a one-argument function that passes its stored group to the owning fragment's callback,
 * when one is set, and then always calls the owner's finishSelection.
 */
package app.chat.ui

import com.alladex.app.cyrinex.models.acl.ACLSettingsModel

class AclGroupCallback(private val owner: AclGroupsFragment, private val group: ACLSettingsModel.ACLGroupModel) : Function1<Boolean, Unit> {

    override operator fun invoke(confirmed: Boolean) {
        val callback = this.owner.callback
        if (callback != null) {
            callback.invoke(group)
        }
        owner.finishSelection()
    }
}
