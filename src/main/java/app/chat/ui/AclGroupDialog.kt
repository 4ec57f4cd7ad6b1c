/*
 * Shows a dialog with one radio button per entry in groups, pre-checks the one whose type matches
 * selectedGroup, and on OK sends the layout's current type together with objectType and objectId
 * as a "setACL" request. Callers must set groups, selectedGroup, objectType, objectId and, if
 * wanted, resultCallback before the dialog is created. Without selectedGroup the fragment
 * dismisses itself at once. The OK handler reads optionsLayout, which only the full branch of
 * onCreateDialog assigns. The saved response goes to resultCallback before the dialog closes.
 */
package app.chat.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.attach.AppUtils
import app.chat.format.AclOptionsLayout
import app.chat.format.AclTypeSyncAction
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.views.base.RightRadioButton
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import androidx.fragment.app.DialogFragment

class AclGroupDialog : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * Receives the response of a successful save, before the dialog is dismissed.
     */
    var resultCallback: ((Any?) -> Unit)? = null
    lateinit var optionsLayout: AclOptionsLayout
    var objectType: Int = 0
    var objectId: Int = 0
    var selectedGroup: ACLEditorModel.ACLGroupModel? = null
    var groups: List<ACLEditorModel.ACLGroupModel> = ArrayList()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // With no preselected group there is no starting type, so the fragment dismisses itself
        // and returns a plain dialog, leaving the lateinit optionsLayout unassigned.
        if (selectedGroup == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }

        optionsLayout = AclOptionsLayout(requireActivity())
        LayoutInflater.from(optionsLayout.context).inflate(R.layout.acl_group_dialog, optionsLayout, true)
        val container: LinearLayout = optionsLayout.findViewById(R.id.aclOptionsContainer)
        optionsLayout.container = container

        // selectedType decides which buttons start checked below, and each button's click is
        // handed to an AclTypeSyncAction built from this layout and its group.
        optionsLayout.selectedType = selectedGroup!!.type
        container.removeAllViews()
        for (group in groups) {
            // An icon that throws IOException becomes null, so the button is still added, just
            // without an icon.
            val icon: Drawable? = try {
                group.iconDrawable
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }

            val button = RightRadioButton(optionsLayout.context, group.type, icon, group.caption, false)
            button.setOnClick(AclTypeSyncAction(optionsLayout, group))
            // Every button whose type equals selectedType starts checked, so duplicate types in
            // groups would all be checked.
            if (group.type == optionsLayout.selectedType) {
                button.checked = true
            }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            button.layoutParams = params
            container.addView(button)
        }

        optionsLayout.setPadding(AppUtils.dpToPxInt(4), AppUtils.dpToPxInt(8), AppUtils.dpToPxInt(4), 0)

        val builder = AlertDialog.Builder(requireActivity(), 2132083450)
        val dialog = builder
            .setView(optionsLayout)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.no, this)
            .create()

        return dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            DialogInterface.BUTTON_POSITIVE -> {
                // currentType is read at click time, so it reflects the option picked in the
                // dialog rather than selectedGroup.
                val currentType = optionsLayout.currentType
                // Dismissal happens only here, inside the success callback, after resultCallback
                // has seen the response.
                val onSaved: (Any?) -> Unit = {
                    resultCallback?.invoke(it)
                    dialog.dismiss()
                }
                val params = RequestParams()
                params.add("Ot", objectType)
                params.add("Oid", objectId)
                params.add("V", currentType)
                params.add("CK", SpacesChatsApp.ck)
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/acl"), "setACL", params)
                request.successCallback = { _, response -> onSaved(response) }
                request.execute()
            }
        }
    }
}
