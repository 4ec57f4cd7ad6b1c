/*
 * Lays out a message's attachments in a LinearLayout. setAttachments splits the models by upload
 * type: the grouped types go into one BlocksLayout at the top, and every other model gets its own
 * centered row below it. External attachments are then inflated as further rows at the end. Each
 * call first removes every child view, so calling it again rebuilds the layout instead of stacking
 * onto it. Equality and hash come from the held lists, not from the views.
 */
package attachments

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.attach.AppUtils
import app.chat.attach.MusicPlayerView
import blocks.AttachmentsLayoutParams
import blocks.BlocksLayout
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.ExternalAttachModel

class AttachmentsWrapper : LinearLayout {
    var list: List<AttachModel>? = null
    var externalList: List<ExternalAttachModel>? = null
    // The attachment list, under the name the message model sets it by.
    var attachments: List<AttachModel>?
        get() = list
        set(value) {
            list = value
        }
    private var attachmentList: ArrayList<AttachModel>? = null
    private var attachmentsView: BlocksLayout? = null

    var objectType = 0
    private var customBackground = 0

    constructor(context: Context) : super(context)

    /**
     * Throws IllegalArgumentException when both are null; a null attachModels keeps the previous
     * list, so only the external part is replaced.
     */
    fun setAttachments(attachModels: List<AttachModel>?, externalModels: List<ExternalAttachModel>?) {
        require(!(attachModels == null && externalModels == null))
        if (attachModels != null) {
            list = attachModels
            // Picture and music models get a back-reference to this wrapper, and every model
            // detaches its main view so that view can be added here again.
            for (attachModel in list!!) {
                if (attachModel is AttachModel.PictureAttachModel) {
                    attachModel.setAttachmentsWrapper(this)
                } else if (attachModel is AttachModel.MusicAttachModel) {
                    attachModel.setAttachmentsWrapper(this)
                }
                attachModel.unparentMainView()
            }
        }
        externalList = externalModels
        this.removeAllViews()
        if (attachmentList != null) {
            attachmentList!!.clear()
        }
        attachmentList = ArrayList()
        val extraModels = ArrayList<AttachModel>()
        for (attachModel in list.orEmpty()) {
            val uploadType = attachModel.uploadType
            // upload types 7, 25 and 82 are shown together in the blocks layout
            if (uploadType != 7 && uploadType != 25 && uploadType != 82) {
                extraModels.add(attachModel)
            } else {
                attachmentList!!.add(attachModel)
            }
        }
        if (!attachmentList!!.isEmpty()) {
            attachmentsView = BlocksLayout(context)
            attachmentsView!!.setAttachmentsList(attachmentList!!)
            addView(attachmentsView, AttachmentsLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT))
        }
        if (!extraModels.isEmpty()) {
            for (attachModel2 in extraModels) {
                // Each row spans the width with a 4 dp top gap and is added after the blocks
                // layout, in list order.
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, AppUtils.dpToPx(4f), 0, 0)
                layoutParams.gravity = Gravity.CENTER
                val view = attachModel2.getMainView(context)
                AppUtils.removeFromParent(view)
                // mutate gives this view its own drawable state, so changes to its background
                // don't reach other drawables loaded from the same resource.
                if(customBackground != 0){
                    val drawable: Drawable = SpacesChatsApp.getDrawable(customBackground)
                    view.background = drawable.mutate()
                }
                if(view is MusicPlayerView){
                    view.isClickable = false
                    view.isFocusable = false
                }
                this.addView(view,layoutParams)

            }
        }
        if (externalList != null) {
            if (!externalList!!.isEmpty()) {
                val themeWrapper = context
                // Inflating through a themed context gives the external views the app's
                // NoActionBar theme, whatever the host context's theme is.
                val inflater: LayoutInflater = LayoutInflater.from(ContextThemeWrapper(themeWrapper, com.alladex.app.cyrinex.R.style.Theme_SPCSChats_NoActionBar))
                for (externalAttachModel in externalList!!) {
                    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
                    layoutParams.setMargins(0, AppUtils.dpToPx(4f), 0, 0)
                    layoutParams.gravity = Gravity.CENTER
                    // Models that return no view are skipped; a view still attached elsewhere is
                    // detached first, because addView rejects a child that already has a parent.
                    val view = externalAttachModel.inflateView(inflater, this) ?: continue
                    val parent = view.parent
                    if (parent is ViewGroup) {
                        parent.removeView(view)
                    }
                    addView(view, layoutParams)
                }
            }
        }
    }
    /**
     * When both externalList are null, equal only if the lists are equal. Otherwise each list must contain
     * all of the other's items, checked one way only: [a, b] equals [a], but [a] does not equal
     * [a, b].
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        if (other is AttachmentsWrapper) {
            val thisList = list
            val otherList = other.list
            if (externalList == null && other.externalList == null) {
                return thisList == otherList
            }
            if (externalList == null && other.externalList != null) {
                return false
            }
            if (externalList != null && other.externalList == null) {
                return false
            }
            var result: Boolean = thisList!!.containsAll(otherList!!)
            if (externalList != null) {
                result = result && externalList!!.containsAll(other.externalList!!)
            }
            return result
        }
        return super.equals(other)
    }

    //region Getters and Setters
    @JvmName("objectTypeValue")
    fun getObjectType(): Int {
        return objectType
    }

    /**
     * These accessors carry JvmName because the objectType and list properties already generate
     * getObjectType, setObjectType and getList on the JVM, and the same names would clash.
     */
    @JvmName("assignObjectType")
    fun setObjectType(objectType: Int) {
        this.objectType = objectType
    }

    @JvmName("listValue")
    fun getList(): List<AttachModel>? {
        return list
    }

    /**
     * Holds a drawable resource id; 0 means no custom background, and it only affects rows built
     * by a later setAttachments call.
     */
    fun setCustomBackground(res: Int) {
        customBackground = res
    }

    fun getMCustomBackground(): Int {
        return customBackground
    }

    /**
     * Writes the same field as setCustomBackground.
     */
    fun setMCustomBackground(mCustomBackground: Int) {
        customBackground = mCustomBackground
    }

    //endregion
    override fun hashCode(): Int {
        // Starts at 244 and multiplies in each model's hash, ignoring externalList: hashes 2 and 3
        // give 244*2*3 = 1464, an empty list gives 244, and large products wrap around Int.
        var hash = 244
        for (attachModel in list!!) {
            hash *= attachModel.hashCode()
        }
        return hash
    }
}
