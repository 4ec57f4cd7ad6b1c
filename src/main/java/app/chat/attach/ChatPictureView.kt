package app.chat.attach

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import blocks.BlockView
import app.chat.callbacks.ListCompiler
import app.filepage.MediaItem
import app.glue.MediaViewerActivity
import transform.CircleTransform
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.squareup.picasso.Picasso as ImageLoader
import com.squareup.picasso.Callback as ImageTarget

/**
 * Shows one picture-like model, loads its image on layout and opens the picture viewer on click.
 * Every size and load path casts the model to MediaItem.
 */
class ChatPictureView(context: Context, mPicture: BaseModel) : AppCompatImageView(context, null), View.OnClickListener, BlockView, ImageTarget {

    /**
     * Set only by the loader callbacks. onLayout stops loading once this is true, so a failed load
     * is tried again on the next layout pass.
     */
    private var loaded = false
    private var list = ArrayList<BaseModel>()
    var listCompiler: ListCompiler? = null
    var objectType = 0
    private val picture: BaseModel? = mPicture

    init {
        adjustViewBounds = true
        setOnClickListener(this)
        scaleType = ImageView.ScaleType.CENTER_CROP
        contentDescription = SpacesChatsApp.getString(R.string.image)
    }

    /**
     * Throws ClassCastException when the model is not a MediaItem.
     */
    val model: MediaItem?
        get() = picture as MediaItem?

    override fun isExpandable(): Boolean {
        return false
    }

    override fun onError(e: Exception) {
        loaded = false
    }

    override fun onSuccess() {
        loaded = true
    }

    override fun getObjectHeight(): Double {
        return (picture!! as MediaItem).height.toDouble()
    }

    override fun getObjectWidth(): Double {
        return (picture!! as MediaItem).width.toDouble()
    }

    override fun getRatio(): Double {
        return (picture!! as MediaItem).ratio.toDouble()
    }

    override fun onClick(v: View) {
        if (listCompiler != null)
            // When a list compiler is attached, its items replace whatever setList stored.
            list = listCompiler!!.items()
        if (picture is PictureModel) {
            // With no current callback the tap is ignored.
            val cb = SpacesChatsApp.instance!!.currentCallback ?: return
            MediaViewerActivity.openPictureViewer(
                    cb,
                    ArrayList(list),
                    picture,
                    objectType
            )
        }
    }

    fun setList(mList: ArrayList<BaseModel>) {
        list = mList
    }

    fun setPositionInList(position: Int) {

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Layout can run many times; this keeps a loaded image from being requested again.
        if (loaded)
            return
        val item = picture!! as MediaItem
        val link = item.url
        if (TextUtils.isEmpty(link))
            return
        // Hidden or blurred items get the CircleTransform.
        if (item.hidden || item.blurred) {
            val request = ImageLoader.get().load(link!!)
            request.placeholder(R.drawable.image_placeholder)
            request.noFade()
            request.transform(CircleTransform(context, 2))
            request.into(this, this)
        } else {
            val request = ImageLoader.get().load(link!!)
            request.placeholder(R.drawable.image_placeholder)
            request.noFade()
            request.into(this, this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (picture != null) {
            val i = picture as MediaItem
            // The height comes from the item's own scaled dp height, not from the height spec.
            heightSize = AppUtils.dpToPx(AppUtils.scaleDown(i.height))
            // A positive ratio makes width = height * ratio, capped at the available width. When
            // capped, the height shrinks by the same factor. Example: height 300, ratio 1.5,
            // available width 360 gives a computed width of 450, so the result is 360 x 240. A
            // ratio that is not positive uses the item's own width.
            if (i.ratio > 0.0) {
                if (i.height > 0 && i.width == 0) {
                    widthSize = MeasureSpec.getSize(widthMeasureSpec)
                    var newWidth = (heightSize * i.ratio).toInt()
                    if (newWidth <= widthSize)
                        widthSize = newWidth
                    // too wide for the available space: shrink the height by the same factor
                    else heightSize = (heightSize * (widthSize.toDouble() / newWidth)).toInt()
                } else {
                    widthSize = MeasureSpec.getSize(widthMeasureSpec)
                    val newWidth = if (i.ratio > 0) (heightSize * i.ratio).toInt() else widthSize
                    if (newWidth <= widthSize)
                        widthSize = newWidth
                    else
                        heightSize = (heightSize * (widthSize.toDouble() / newWidth)).toInt()
                }
            } else widthSize = AppUtils.dpToPx(AppUtils.scaleDown(i.width))
        }
        setMeasuredDimension(widthSize, heightSize)
    }
}
