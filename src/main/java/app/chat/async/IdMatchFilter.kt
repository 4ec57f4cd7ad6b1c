/*
 * Predicate over sorted models whose test depends on mode: a contact's outerId in ids, a message's
 * outerId in ids, or the model itself absent from ids.
 */
package app.chat.async

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel

class IdMatchFilter(val mode: Int, val ids: List<Any?>) : Function1<SortedModel?, Boolean> {
    override fun invoke(sortedModel: SortedModel?): Boolean {
        if (mode == 0) {
            // A non-contact or null model fails this mode rather than throwing.
            val contact = sortedModel as? ContactModel
            return contact != null && ids.contains(contact.outerId)
        } else {
            if (mode == 1) {
                // Unlike mode 0, any model that is not a MessageModel makes this cast throw.
                val message = sortedModel as MessageModel
                return ids.contains(message.outerId)
            }
            // Any other mode keeps models not in ids; with ids [a], a is rejected and b passes.
            return !ids.contains(sortedModel)
        }
    }
}
