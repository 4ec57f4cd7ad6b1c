package app.attachments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.ViewClickListener
import app.drawables.CircleProgressDrawable
import app.attach.AppUtils
import app.attach.AttachPicker
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer
import java.lang.ref.WeakReference

/**
 * Square thumbnail of one attachment; subclasses build their content inside [contentLayout].
 */
open class AttachmentView(context: Context) : RelativeLayout(context) {
    val mProgressBar: ProgressBar
    @JvmField
    val contentLayout: RelativeLayout
    val mOverlay: ImageView
    val mDeleteButton: AppCompatImageView
    @JvmField
    val uploaderView: TextView
    @JvmField
    var model: AttachModel? = null
    @JvmField
    var container = WeakReference<AttachmentsContainer>(null)
    @JvmField
    var animating = false

    // The upload error's text goes into the uploader line, and the progress is the progress bar.
    val errorView: TextView get() = uploaderView
    val progressView: ProgressBar get() = mProgressBar

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.attach_item, this, true)
        // The view is always a THUMB_SIZE square on both sides, whatever the inflated layout
        // declares.
        this.layoutParams = ViewGroup.LayoutParams(THUMB_SIZE, THUMB_SIZE)
        mProgressBar = findViewById(R.id.progress_bar)
        mProgressBar.max = 100
        mProgressBar.progress = 0
        // Determinate progress from 0 to 100. Both drawables are circles in the button colour.
        mProgressBar.isIndeterminate = false
        mProgressBar.progressDrawable = CircleProgressDrawable(SpacesChatsApp.resHelper.getColor(R.color.colorButton))
        mProgressBar.indeterminateDrawable = CircleProgressDrawable(SpacesChatsApp.resHelper.getColor(R.color.colorButton))
        contentLayout = findViewById(R.id.content_layout)
        mOverlay = findViewById(R.id.overlay)
        uploaderView = findViewById(R.id.uploader_view)
        mDeleteButton = findViewById(R.id.delete_button)
        // Hidden until an AttachmentAction of kind 0 shows it.
        mProgressBar.visibility = GONE
    }

    /**
     * Subclasses add their views to [view] here. The default adds nothing, so a plain
     * AttachmentView shows only the inflated layout.
     */
    open fun initContent(view: RelativeLayout) {}
    /**
     * Binds the current model to views made by initContent. The default does nothing.
     */
    open fun refreshContent() {}
    /**
     * The content build is posted through postToMainThread, not run directly.
     */
    fun setModel(model: AttachModel) {
        // Skip when the same attachment with unchanged contents is set again
        if (model == this.model &&
            model.areContentsTheSame(this.model!!)) return
        this.model = model
        SpacesChatsApp.resHelper.postToMainThread(
            AttachmentAction(
                this,
                3
            )
        )
        // Each setModel call replaces the delete listener with one bound to the new model.
        val deleteCallback = ClickDispatcher(model, 27, this)
        mDeleteButton.setOnClickListener(deleteCallback)
    }

    fun setUploader(uploader: AttachPicker) {
        val deleteCallback = ClickDispatcher(uploader, 28, this)
        uploaderView.setOnClickListener(deleteCallback)
    }

    /**
     * The container is held only weakly, so this view does not keep it alive. The model is left
     * unchanged.
     */
    fun setModel(container: AttachmentsContainer) {
        this.container = WeakReference(container)
        SpacesChatsApp.resHelper.postToMainThread(
            AttachmentAction(
                this,
                2
            )
        )
        val deleteCallback =
            ViewClickListener(
                29,
                this
            )
        mDeleteButton.setOnClickListener(deleteCallback)
    }

    /** The upload started: the overlay and the progress show (called on the main thread). */
    fun onStartUpload() {
        AttachmentAction(this, 0).run()
    }

    /** The upload's progress, cur bytes of total, as a percentage on the progress ring. */
    fun setUploadProgress(cur: Int, total: Int) {
        mProgressBar.progress = if (total > 0) (cur.toLong() * 100 / total).toInt() else 0
    }

    /** The upload failed: the overlay and the progress go. */
    fun onUploadFailed(e: Exception?) {
        AttachmentAction(this, 1).run()
    }

    /** The upload is done: the overlay and the progress go. */
    fun onUploaded(done: Boolean) {
        AttachmentAction(this, 1).run()
    }

    companion object {
        @JvmField
        val THUMB_SIZE = AppUtils.dpToPx(64f)

        // Builds the content of [owner] inside its content layout once; later models refresh it.
        fun postInitContent(owner: AttachmentView) {
            if (owner.contentLayout.childCount == 0) owner.initContent(owner.contentLayout) else owner.refreshContent()
        }
    }
}
