/*
 * Shows a video attachment as a cropped preview image with a duration label and a count badge,
 * sized from the model's width and height. A caller sets either a VideoModel or an
 * ExternalVideoModel; the video model is checked first in every method, so it wins when both are
 * present. Layout starts the preview load while nothing has loaded, and the image library reports
 * back through onSuccess or onError. A bitmap ratio that differs from the measured one marks the
 * view and posts a relayout. The BlockView size methods prefer the loaded bitmap's ratio over the
 * model's dimensions, and a tap opens the in-app viewer for a video or a separate activity for an
 * external one.
 */
package com.alladex.app.cyrinex.views.files

import blocks.BlockView
import lists.ListCompiler
import app.chat.callbacks.DispatchTask2 as DispatchTask
import app.chat.ui.DispatchRunnable
import app.attach.AppUtils
import activities.BaseActivity
import com.squareup.picasso.Callback as ImageTarget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.ExternalVideoModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.ui.YoutubeVideoActivity
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.RoundCountView

import kotlin.jvm.internal.Ref
import kotlin.math.abs

class VideoAttachmentView : RelativeLayout, View.OnClickListener,
    BlockView, ImageTarget {
    private var listCompiler: ListCompiler? = null
    private var adultOrBlurred = false

    // Set by the file page when the video is for adults or blurred; the viewer is told on a tap.
    var isAdultOrBlurred: Boolean
        get() = adultOrBlurred
        set(value) {
            adultOrBlurred = value
        }
    var sizeFixed = false
    /**
     * Width over height of the last measured size, compared with the bitmap ratio in onSuccess.
     */
    private var measuredRatio = 0.0
    /**
     * Width over height of the loaded preview bitmap; 0 means nothing has loaded yet, which the
     * ratio getters treat as unknown.
     */
    private var bitmapRatio = 0.0
    /**
     * Cleared at the start of each measure and set in onSuccess when the bitmap ratio drifts, so
     * it only reports a change since the last measure.
     */
    override var isRatioChanged = false
        private set
    @JvmField var video: VideoModel? = null
    private var externalVideo: ExternalVideoModel? = null
    var image: CorneredImageView? = null
    var countView: RoundCountView? = null
    var durationView: TextView? = null
    var playIcon: AppCompatImageView? = null
    /**
     * Stays false until the preview loads; onLayout requests the preview while it is false, so a
     * failed load is tried again on the next layout.
     */
    private var loaded = false
    /**
     * Fallback ratio used when the model has no size; setVideo resets it to 16:9 and
     * setExternalVideo to 4:3.
     */
    private var defaultRatio = 16 / 9.0
    private var list = ArrayList<VideoModel>()

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_video_attach, this, true)
        // Setting a click listener in setVideo or setExternalVideo makes the view clickable again.
        isClickable = false
        image = findViewById(R.id.image)
        image!!.setRadius(0)
        image?.scaleType = ImageView.ScaleType.CENTER_CROP
        image?.contentDescription = SpacesChatsApp.getString(R.string.conversation_collection)
        countView = findViewById(R.id.subscribers_count)
        playIcon = findViewById(R.id.play_icon)
        durationView = findViewById(R.id.duration_view)
    }

    fun loadPreview() {
        // The preview URL is wrapped in a Ref that the posted runnable receives; it stays null
        // when neither model is set.
        val preview = Ref.ObjectRef<String?>()
        if (video != null) {
            preview.element = video!!.previewTinyPicture
        } else if (externalVideo != null) {
            preview.element = externalVideo!!.previewPicture
        }
        SpacesChatsApp.postToMainThread(DispatchRunnable(preview, 5, this))
    }

    override fun onError(e: Exception) {
        loaded = false
    }

    override fun onSuccess() {
        loaded = true
        bitmapRatio = image!!.getBitmapRatio().toDouble()
        // Relayout when the loaded bitmap's ratio differs from the measured one
        if (abs(
                bitmapRatio - measuredRatio
            ) > 0.05
        ) {
            // For example, a 16:9 measure (1.78) against a 4:3 bitmap (1.33) differs by 0.45,
            // which is over the 0.05 tolerance, so the flag is set and a relayout is posted.
            isRatioChanged = true
            SpacesChatsApp.postToMainThread(DispatchTask(29, this))
        }
    }

    override fun onClick(v: View) {
        val origin = SpacesChatsApp.resolveContext(v.context)
        // When a list compiler is set, its output replaces the stored list before the viewer opens
        // on this video.
        if (video != null) {
            if (listCompiler != null) list = listCompiler!!.compile()
            val bridge = SpacesChatsApp.instance!!.currentCallback
            // Nothing opens when the app has no current callback.
            if (bridge != null) {
                bridge.showVideoViewer(list, video!!, adultOrBlurred)
            }
        } else if (externalVideo != null) {
            var i = Intent(origin, YoutubeVideoActivity::class.java)
            i.putExtra("external_video", externalVideo)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Android requires a new task when an activity is started from a non-activity context,
            // so that flag is added only when the resolved context is not a BaseActivity.
            if (origin !is BaseActivity) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            origin.startActivity(i)
        }
    }

    fun setListCompiler(listCompiler: ListCompiler?) {
        this.listCompiler = listCompiler
    }

    /**
     * Landscape bitmaps shrink the model height by the bitmap ratio, e.g. 720 / 1.5 = 480;
     * otherwise the model height is used, or 200 when no model is set.
     */
    override fun getObjectHeight(): Double {
        var height = 0.0
        var isFound = false
        if (video != null) {
            height = video!!.height.toDouble()
            isFound = true
        } else if (externalVideo != null) {
            height = externalVideo!!.height.toDouble()
            isFound = true
        }
        return if (bitmapRatio > 1) {
            height / bitmapRatio
        } else if (isFound) height else 200.0
    }

    /**
     * Portrait bitmaps (ratio between 0.01 and 1) scale the model width, e.g. 600 × 0.75 = 450;
     * otherwise the model width is used, or 200 when no model is set.
     */
    override fun getObjectWidth(): Double {
        var width = 0.0
        var isFound = false
        if (video != null) {
            width = video!!.width.toDouble()
            isFound = true
        } else if (externalVideo != null) {
            width = externalVideo!!.width.toDouble()
            isFound = true
        }
        return if (bitmapRatio < 1
            && bitmapRatio > 0.01
        ) {
            width * bitmapRatio
        } else if (isFound) width else 200.0
    }

    /**
     * The loaded bitmap's ratio wins; before it loads, the model's width over height is used, e.g.
     * 1280 / 720 ≈ 1.78, falling back to defaultRatio when either side is 0.
     */
    override fun getRatio(): Double {
        if (bitmapRatio > 0) {
            return bitmapRatio
        }
        var height = 0
        var width = 0
        if (video != null) {
            height = video!!.height
            width = video!!.width
        } else if (externalVideo != null) {
            height = externalVideo!!.height
            width = externalVideo!!.width
        }
        return if (width == 0 || height == 0) {
            defaultRatio
        } else width.toDouble() / height
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!loaded) {
            loadPreview()
        }
    }

    /**
     * Sizes the view from the model's dimensions in pixels; a zero side is derived from the other
     * through getRatio and capped by the parent's spec size, which scales the other side down to
     * keep the ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        isRatioChanged = false
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var height: Int
        var width: Int
        var hasValue: Boolean
        if (video != null) {
            hasValue = true
            height = video!!.height
            width = video!!.width
        } else if (externalVideo != null) {
            hasValue = true
            height = externalVideo!!.height
            width = externalVideo!!.width
        } else {
            hasValue = false
            width = 0
            height = 0
        }
        var measuredWidth: Int
        var measuredHeight: Int
        height = AppUtils.dpToPxInt(AppUtils.scaleDown(height))
        width = AppUtils.dpToPxInt(AppUtils.scaleDown(width))
        // With sizeFixed set or no model, the size from super.onMeasure is kept.
        if (hasValue && !sizeFixed) {
            measuredWidth = if (width == 0) {
                if (height != 0 && getRatio() > 0) {
                    // E.g. height 300 and ratio 2 give 600; if the spec allows only 400, height
                    // becomes 200 and width 400.
                    val calculated = (height * getRatio()).toInt()
                    val maximum = MeasureSpec.getSize(widthMeasureSpec)
                    if (calculated > maximum) {
                        height = (height * (maximum / calculated.toDouble())).toInt()
                        maximum
                    } else calculated
                } else {
                    this.measuredWidth
                }
            } else width
            measuredHeight = if (height == 0) {
                if (width != 0 && getRatio() > 0) {
                    // E.g. width 400 and ratio 1.6 give 250; with a 200 maximum, width is scaled
                    // by 0.8 to 320 and height becomes 200.
                    height = (width / getRatio()).toInt()
                    val maximum = MeasureSpec.getSize(heightMeasureSpec)
                    if (height > maximum) {
                        measuredWidth = (measuredWidth * (maximum / height.toDouble())).toInt()
                        maximum
                    } else height
                } else {
                    this.measuredHeight
                }
            } else height
        } else {
            measuredWidth = this.measuredWidth
            measuredHeight = this.measuredHeight
        }
        // Stored so that onSuccess can compare it with the bitmap ratio.
        measuredRatio = (measuredWidth.toFloat() / measuredHeight).toDouble()
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Switches the view to an external video: the preview loads again, the ratio falls back to
     * 4:3, the count badge hides and taps open YoutubeVideoActivity; a video set earlier still
     * takes precedence.
     */
    fun setExternalVideo(externalVideo: ExternalVideoModel?) {
        this.externalVideo = externalVideo
        loaded = false
        bitmapRatio = 0.0
        defaultRatio = 4 / 3.0
        // The argument must be non-null, since its duration is read through !!.
        durationView!!.text = AppUtils.formatDuration(this.externalVideo!!.duration)
        setOnClickListener(this)
        countView!!.visibility = GONE
    }

    /** The ratio shown until the preview loads, as the attachment models set it. */
    var ratio: Double
        /**
         * Renamed for the JVM because the default getter name would clash with the getRatio
         * override.
         */
        @JvmName("ratioValue") get() = defaultRatio
        @JvmName("setRatioValue") set(value) {
            defaultRatio = value
        }

    /** The videos the viewer pages through, as the attachment models set them. */
    var items: ArrayList<VideoModel>
        get() = list
        set(value) {
            list = value
        }

    /** Lays the view out again with the ratio set. */
    fun applyRatio() {
        requestLayout()
    }

    fun setPositionInList(positionInList: Int) {}
    /**
     * Has the same effect as assigning items.
     */
    fun setList(list: ArrayList<VideoModel>) {
        this.list = list
    }

    /**
     * Resets the preview state and the 16:9 fallback for a new video, and shows the count badge
     * only for adult or blurred videos.
     */
    fun setVideo(video: VideoModel) {
        this.video = video
        loaded = false
        bitmapRatio = 0.0
        defaultRatio = 16 / 9.0
        durationView!!.text = AppUtils.formatDuration(this.video!!.duration)
        if (video.isAdult || video.blurred) {
            countView!!.visibility = VISIBLE
        } else {
            countView!!.visibility = GONE
        }
        setOnClickListener(this)
    }

    constructor(context: Context?) : super(context) {
        initViews()
    }
}
