/*
 * Copies the incoming model's current group into the held ACL editor model, then sets the held
 * button's icon to that group's drawable, printing the stack of any IOException.
 */
package app.chat.ui

import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.io.IOException

class AclChangeHandler(private val model: ACLEditorModel,
                       private val button: ButtonView) : (ACLEditorModel) -> Unit {
    override fun invoke(newACL: ACLEditorModel) {
        model.currentGroup = newACL.currentGroup
        try {
            button.setIcon(model.currentGroup!!.iconDrawable)
        } catch (io: IOException) {
            io.printStackTrace()
        }
    }
}
