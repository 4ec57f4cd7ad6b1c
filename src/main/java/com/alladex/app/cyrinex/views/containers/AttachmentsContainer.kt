/*
 * Holds up to maxAttachments attachment models and shows each one's edit view in one of two
 * stacked containers. Upload types 7, 25 and 82 go to a wrapping flex row, and all other types go
 * to a vertical list. addAttachment either replaces a matching entry in place or appends a new
 * one. Removal goes through removeAttachment, which animates flex items and otherwise calls
 * removeViewFromContainer directly. The attachments list order mirrors the child order of both
 * containers, so a list position can be mapped to a child index. As the UploadListener of every
 * model it prepares, it drops duplicates once their upload finishes.
 */
package com.alladex.app.cyrinex.views.containers

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import attachments.AttachAnimationListener
import attachments.OnListChangeListener
import app.attachments.AttachmentView
import app.chat.ui.ChatComposerBase
import collections.toArrayList
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import upload.UploadListener
import app.attach.AppUtils

class AttachmentsContainer: LinearLayout, UploadListener {

    companion object{
        const val DEFAULT_TYPE = 0
    }

    /**
     * Flex children wrap onto new lines. This container is added first, so it sits above
     * linearContainer.
     */
    val flexContainer = FlexboxLayout(context, null).apply {
        flexWrap = FlexWrap.WRAP
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    val linearContainer = LinearLayout(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    /**
     * Entries may be null, and their order matches the children of the two containers.
     */
    val attachments = ArrayList<AttachModel?>()
    val items: List<AttachModel?> get() = attachments

    var onListChangeListener: OnListChangeListener? = null
        private set
    var onRemoveAttach: ((AttachModel) -> Any?)? = null
    var onDummyRemove: (() -> Unit)? = null

    /**
     * Only new appends are limited by this value; in-place updates still happen when the list is
     * full.
     */
    var maxAttachments = 3

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs){
        orientation = VERTICAL
        addView(flexContainer)
        addView(linearContainer)
    }


    fun setMax(max: Int){
        maxAttachments = max
    }

    fun setOnListChangeListener(onListChangeListener: OnListChangeListener?){
        this.onListChangeListener = onListChangeListener
    }

    fun addAttachment(attachment: AttachModel){

        var flexIndex = 0
        var linearIndex = 0

        // Walks the list while tracking the position each entry holds inside its own container.
        // For example, types [7, 1, 25] give flex positions 0 and 1 and linear position 0.
        for ((index, attach) in attachments.withIndex()){
            // A null slot is counted as a flex child's position.
            if (attach == null) {
                flexIndex++
                continue
            }
            //UPDATE IF FOUND
            if ((attachment.outerId == -1 || attach.outerId == -1) && attachment.hashCode() == attach.hashCode()) {
                // Routing uses the incoming model's type, and the index counted so far belongs to
                // that type's container.
                val isFlexContainer = attachment.uploadType == 7 ||
                          attachment.uploadType == 25 ||
                          attachment.uploadType == 82
                if (isFlexContainer){
                    // getChildAt gives null when the index is out of range. In that case no view
                    // is swapped, but the list entry below is still replaced.
                    val v = flexContainer.getChildAt(flexIndex)
                    v?.let {
                        flexContainer.removeView(v)
                        val targetView = prepareView(attachment)
                        val dp4 = AppUtils.dpToPx(4f)
                        // A 4dp right padding spaces flex items apart; both flex add paths apply
                        // it.
                        targetView.setPadding(0, 0, dp4, 0)
                        flexContainer.addView(targetView, flexIndex)
                    }
                } else {
                    val v = linearContainer.getChildAt(linearIndex)
                    v?.let {
                        linearContainer.removeView(v)
                        val targetView = prepareView(attachment)
                        linearContainer.addView(targetView, linearIndex)
                    }

                }
                attachments[index] = attachment
                onListChangeListener?.postUiAction(attachments.size)
                return
            } else {
                //COUNT POSITION INSIDE ITS CONTAINER
                val isFlexContainer = attach.uploadType == 7 ||
                          attach.uploadType == 25 ||
                          attach.uploadType == 82
                if (isFlexContainer)
                    flexIndex++
                else
                    linearIndex++
            }
        }

        // New attachments are appended only while under the limit; a full list ignores them
        // silently.
        if (attachments.size < maxAttachments){
            //ADD AFTER LAST
            if (containsDuplicate(attachment)) return
            val isFlexContainer = attachment.uploadType == 7 ||
                      attachment.uploadType == 25 ||
                      attachment.uploadType == 82
            if (isFlexContainer) {
                val targetView = prepareView(attachment)
                val dp4 = AppUtils.dpToPx(4f)
                targetView.setPadding(0, 0, dp4, 0)
                flexContainer.addView(targetView)
            } else {
                linearContainer.addView(prepareView(attachment))
            }
            attachments.add(attachment)
            onListChangeListener?.postUiAction(attachments.size)
        }
    }

    /**
     * Wires the model to this container: it gives the model the context and registers this
     * container as its upload listener. It also routes the model's remove action through
     * removeAttachment and then onDummyRemove. The edit view is detached from any earlier parent
     * so it can be added here.
     */
    fun prepareView(attachment: AttachModel): AttachmentView {
        attachment.context = context
        attachment.addUploadListener(this)
        attachment.setOnRemoveEditViewListener { v: View ->
            removeAttachment(attachment, v)
            onDummyRemove?.invoke()
        }
        AppUtils.removeFromParent(attachment.editView)
        return attachment.editView
    }

    /**
    * @return true if another attachment in the list has the same file, preview or uploaded object
    * **/
    private fun containsDuplicate(attachModel: AttachModel): Boolean {
        for (attachment in attachments) {
            // The model itself is skipped by identity, so a listed model never matches itself.
            if (attachment === attachModel || attachment == null) continue

            if (attachment.loadFile != null && attachModel.loadFile != null
                && attachment.loadFile == attachModel.loadFile)
                return true
            if (attachment.previewUri != null && attachModel.previewUri != null
                && attachment.previewUri == attachModel.previewUri)
                return true
            // A third match rule: the same non-default type and the same outerId, once outerId is
            // set.
            if (attachment.uploadType != DEFAULT_TYPE && attachment.uploadType == attachModel.uploadType
                && attachment.outerId != -1 && attachment.outerId == attachModel.outerId)
                return true
        }
        return false
    }


    fun removeAttachment(attachment: AttachModel, view: View){
        // The model leaves the list before its view goes, so any size reported afterwards already
        // excludes it.
        attachments.remove(attachment)
        onRemoveAttach?.invoke(attachment)
        if (attachment.uploadType == 7 ||
            attachment.uploadType == 25 ||
            attachment.uploadType == 82
        ) {
            // Flex items play a close animation whose listener receives this container, the model
            // and the view. Non-flex views are removed at once.
            AnimationUtils.loadAnimation(context, R.anim.small_attach_close_anim)
                .apply {
                    setAnimationListener(
                        AttachAnimationListener(
                            this@AttachmentsContainer,
                            attachment,
                            view
                        )
                    )
                }.also {
                    view.startAnimation(it)
                }
        }else {
            removeViewFromContainer(attachment, view)
        }
    }

    fun removeViewFromContainer(attachment: AttachModel, view: View) {
        val availableContainer: ViewGroup
        val removeTask: Runnable

        if (attachment.uploadType == 7 ||
                attachment.uploadType == 25 ||
                attachment.uploadType == 82) {
            availableContainer = flexContainer
            removeTask = Runnable { flexContainer.removeView(view) }
        } else {
            availableContainer = linearContainer
            removeTask = Runnable { linearContainer.removeView(view) }
        }
        // The view's queue removes it later, while the list size is reported immediately.
        availableContainer.post(removeTask)
        onListChangeListener?.postUiAction(attachments.size)
        onListChangeListener?.let {
            // forget the id the composer keeps for this attachment
            val composer = it as ChatComposerBase
            val key = "${attachment.uploadType} ${attachment.outerId}"
            val id = composer.pendingReplies[key]
            if (id != null) {
                composer.recentLinks.remove(id)
                composer.pendingReplies.remove(key)
            }
        }
    }

    override fun onUploadFinished(attachment: AttachModel) {
        // After an upload, the model may now match another entry, and in that case the finished
        // one is removed.
        if (containsDuplicate(attachment)) {
            removeAttachment(attachment, attachment.editView)
        }
        onListChangeListener?.postUiAction(attachments.size)
    }

    override fun onUploadFailed(e: Exception) { }


    fun getAttachments(): MutableList<AttachModel> = attachments.toArrayList() as MutableList<AttachModel>
    fun getList(): List<AttachModel?> = attachments
    fun getParcelableAttachments(): ArrayList<out Parcelable?> = attachments.toArrayList()
    /**
     * Restores models from a parceled list. Only loaded ones are re-added, each through
     * addAttachment, so the limit and the duplicate check still apply.
     */
    fun setParcelableAttachments(list: ArrayList<out Parcelable?>){
        for (attachment in list){
            val attachemnt = attachment as AttachModel
            if (attachemnt.isLoaded) addAttachment(attachemnt)
        }
    }
}
