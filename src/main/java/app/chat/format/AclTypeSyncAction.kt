/*
 * When invoked, records the group's type as the layout's selected type and unchecks every other
 * radio button in the container, so only the one for this type can stay on.
 */
package app.chat.format

import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.views.base.RightRadioButton

internal class AclTypeSyncAction(
	private val target: AclOptionsLayout,
	private val group: ACLEditorModel.ACLGroupModel
) : Function1<Boolean, Unit> {
    /**
     * The Boolean argument is ignored, and the button whose checkId matches is neither checked nor
     * unchecked here.
     */
    override fun invoke(p1: Boolean) {
        target.selectedType = group.type

        // Uncheck every other radio button in the container
        val childCount = target.container.childCount
        for (i in 0 until childCount) {
            val child = target.container.getChildAt(i)
            val rightRadioButton = child as? RightRadioButton

            if (rightRadioButton != null && rightRadioButton.checkId != group.type) {
                rightRadioButton.setChecked(false)
            }
        }
    }
}
