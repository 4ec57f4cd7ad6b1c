/*
 * Base type for chat messages. Subclasses supply text, dates, reply and receipt state, avatars and
 * attachment lists through the abstract members. This class lazily builds one attachments view per
 * message and caches it, along with a few layout fields. getAttachmentsView creates the view once
 * and returns the same instance until destroyAttachmentsView drops it, and the next call after
 * that builds a new one.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.widget.LinearLayout
import app.attach.PackStream
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.ExternalAttachModel
import creator.ModelCreator
import org.json.JSONObject

abstract class BaseMessageModel : BaseModel {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    abstract fun getAttachments(): MutableList<AttachModel>?

    /** The attachments under the property name their callers use. */
    val attachments: MutableList<AttachModel>?
        @JvmName("attachmentsValue") get() = getAttachments()

    abstract fun setAttachments(value: List<AttachModel>?)

    abstract fun getExternalAttachmentList(): List<ExternalAttachModel>

    abstract fun setExternalAttachmentList(value: List<ExternalAttachModel>?)

    abstract fun getDateString(): String?

    abstract fun getPreparedText(): CharSequence?

    abstract fun setPreparedText(value: CharSequence): BaseMessageModel

    abstract fun isReceived(): Boolean

    abstract val type: Int

    abstract fun setReceived(value: Boolean)

    abstract fun getText(): CharSequence?

    abstract fun isReply(): Boolean

    abstract fun setReply(value: Boolean)

    abstract fun getReply(): BaseMessageModel?

    abstract fun getAvatarModel(): PreviewPictureModel?

    var mAttachmentsWrapper: AttachmentsWrapper? = null

    var layoutGenerated: Boolean = false

    var textWidth: Int = 0

    var textHeight: Int = 0

    constructor() : super()

    constructor(
        json: String?
    ) : super(json)

    constructor(model: JSONObject?) : super(model)

    /**
     * A null source throws at once because of the non-null assertion.
     */
    constructor(source: PackStream?, userSize: Boolean) : super(
        source!!, userSize
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseMessageModel {
        return super.clone() as BaseMessageModel
    }

    fun getAttachmentsView(context: Context): AttachmentsWrapper {
        if (mAttachmentsWrapper != null) {
            return mAttachmentsWrapper!!
        }

        val view = AttachmentsWrapper(context)
        view.attachments = ArrayList()
        view.externalList = ArrayList()
        view.orientation = LinearLayout.VERTICAL
        view.objectType = 19
        view.setCustomBackground(R.drawable.chat_receiver_bg)
        // getAttachments must not return null here, or the non-null assertion throws; each
        // attachment is marked for the external playlist before being handed to the view.
        for (attach: AttachModel in this.getAttachments()!!) {
            attach.setExternalPlaylist(true)
        }
        view.setAttachments(this.getAttachments(), this.getExternalAttachmentList())
        // -1 and -2 are the match-parent width and wrap-content height.
        view.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
        mAttachmentsWrapper = view

        return view
    }

    fun destroyAttachmentsView() {
        if (mAttachmentsWrapper != null) {
            // The wrapper holds the message's own list, which must stay whole: it gets an empty one
            mAttachmentsWrapper!!.list = ArrayList()
            // With the cache cleared, the next getAttachmentsView call builds a fresh wrapper.
            mAttachmentsWrapper = null
        }
    }
}
