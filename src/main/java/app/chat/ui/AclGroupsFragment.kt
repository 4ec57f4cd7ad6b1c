/*
 * Builds a single-choice list of ACL groups from the fragment arguments, and closes itself when
 * those arguments are missing. onCreateView reads the group list and the current group, then adds
 * one RightRadioButton per group to the container. It checks the buttons whose type matches the
 * current group and gives each button an AclGroupCallback bound to this fragment and its group.
 * finishSelection leaves the screen through the activity's back handling.
 */
package app.chat.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment as BaseFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel.ACLGroupModel
import com.alladex.app.cyrinex.views.base.RightRadioButton
import java.io.IOException
import java.util.ArrayList

class AclGroupsFragment : BaseFragment() {

    @JvmField
    var containerLayout: LinearLayout? = null

    @JvmField
    var selectedGroup: ACLGroupModel? = null

    @JvmField
    var callback: ((ACLGroupModel?) -> Unit)? = null

    @JvmField
    var checkboxes: ArrayList<ACLGroupModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no arguments there is nothing to list, so the activity goes back and no view is
        // returned.
        if (arguments == null) {
            activity?.onBackPressed()
            return null
        }
        // The "checkboxes" list must be in the arguments; if it is absent, the !! throws.
        checkboxes = requireArguments().getParcelableArrayList<ACLGroupModel>("checkboxes")!!
        selectedGroup = requireArguments().getParcelable<ACLGroupModel>("acl") as ACLGroupModel?
        val view = inflater.inflate(R.layout.fragment_edit_acl_groups, null, false)
        containerLayout = view.findViewById<LinearLayout>(R.id.acl_radio_group)

        for (group in checkboxes) {
            var drawable: Drawable? = null
            // If loading the icon throws IOException, the trace is printed and the button is built
            // with a null drawable.
            try {
                drawable = group.iconDrawable
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val radioButton = RightRadioButton(
                requireContext(), group.type, drawable, group.caption,
                false
            )
            radioButton.setOnClick(AclGroupCallback(this, group))
            // With no selected group, the type is compared with 0. For groups of types 0, 1 and 2,
            // only the type 0 button starts checked, and groups that share a type are all checked.
            if (group.type == (if (selectedGroup != null) selectedGroup!!.type else 0)) {
                radioButton.checked = true
            }
            radioButton.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            containerLayout?.addView(radioButton)
        }
        return view
    }

    /** Ends the selection: the screen closes the way it does when there is nothing to list. */
    fun finishSelection() {
        activity?.onBackPressed()
    }
}
