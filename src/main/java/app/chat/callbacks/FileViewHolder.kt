/*
 * Holds one row's child views and its bound model, and acts as that row's checkbox listener. On
 * each tap it toggles the model in the adapter's selectedItems, opens the fragment's action mode
 * on the first pick and ends it when the set empties.
 */
package app.chat.callbacks

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import androidx.appcompat.app.AppCompatActivity

class FileViewHolder(val adapter: FilePickAdapter) : View.OnClickListener {
    var thumbnail: ImageView? = null
    var nameView: TextView? = null
    var weightView: TextView? = null
    var subtitleView: TextView? = null

    var checkBox: CheckBox? = null
    var model: BaseModel? = null

    /**
     * Only file and upload models can be selected, and taps are ignored while the adapter has no
     * fragment.
     */
    override fun onClick(v: View) {
        val model: BaseModel? = model
        if (model !is FilePickModel && model !is AttachModel) return

        val adapter = adapter
        if (adapter.fragment == null) return

        if (!adapter.selectedItems.contains(model)) {
            // For example, with selectionLimit 3 and three items picked, a fourth tap unchecks the
            // box the tap had just checked, shows the limit message and leaves the set unchanged.
            if (!(adapter.selectionLimit == -1
                            || adapter.selectedItems.size < adapter.selectionLimit)) {
                checkBox!!.isChecked = false
                SpacesChatsApp.getInstance()!!.showSnackbar(checkBox!!, SpacesChatsApp.resHelper.getString(R.string.msg_attach_limit))
                return
            }

            // progressHelper is created on the first selection and finish() is called on it when the
            // last item is removed.
            if (adapter.selectedItems.isEmpty()) {
                val fragment = adapter.fragment!!
                // pagingHelper serves as the action mode callback.
                fragment.progressHelper = (fragment.activity as AppCompatActivity?)?.let { it.startSupportActionMode(fragment.pagingHelper!!) }
            }

            adapter.selectedItems.add(this.model as BaseModel)
        } else {
            adapter.selectedItems.remove(this.model)
            if (adapter.selectedItems.isEmpty()) {
                adapter.fragment!!.progressHelper?.finish()
            }
        }

        // The title shows the selection count, or an empty string when nothing is selected.
        adapter.fragment!!.progressHelper?.setTitle(if (adapter.selectedItems.isNotEmpty()) adapter.selectedItems.size.toString() else "")
    }

    override fun toString(): String {
        // Identifies the holder by its identity hash in hex.
        return "#" + Integer.toHexString(this.hashCode())
    }
}
