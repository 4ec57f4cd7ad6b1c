package app.chat.attach

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import blocks.BlockView
import app.filepage.AttachmentItem
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.base.RoundCountView
import com.alladex.app.cyrinex.views.files.VideoAttachmentView

/**
 * Square grid tile that shows either a video preview or a picture with an adult badge, plus an
 * optional description.
 */
class AttachmentItemView : BaseChatView, BlockView {


    private val container: FrameLayout
    private val adultBadge: RoundCountView

    private val picture: AppCompatImageView
    private val videoView: VideoAttachmentView
    private val description: TextView
    private val showCounts: Boolean = false

    private var model: AttachmentItem? = null


    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_attachment_item, this, true)
        picture = findViewById(R.id.imagePlaceholder)
        container = findViewById(R.id.container)
        adultBadge = findViewById(R.id.adultBadge)

        // The duration label is restyled for the small tile, and the play icon stays hidden.
        videoView = findViewById<VideoAttachmentView>(R.id.videoView).apply {
            durationView!!.setPadding(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2))
            durationView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.getDimension(R.dimen.text_size_small_next))
            playIcon!!.visibility = View.GONE
            sizeFixed = true
        }

        description = findViewById(R.id.description)
    }

    override fun isExpandable(): Boolean {
        return false
    }

    /**
     * Sizes the container and video view to squares of side 0.334 * screenWidth - 4w/3. This fits
     * three tiles and four gaps of w across the screen. Here j = ceil(2.994) = 3 and margins = 4.
     * Example: screen 1080, w 12 gives 344, and 3 * 344 + 4 * 12 = 1080.
     */
    fun resizeToScreen(w: Int) {
        val display = (SpacesChatsApp.instance!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val j = Math.ceil(1 / 0.334).toInt()
        val margins = j + 1.0
        val i = (SpacesChatsApp.instance!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val s = Point()
        i.getRealSize(s)
        val newW = ((0.334 - margins * w / j / size.x.toFloat()).toFloat() * s.x).toInt()
        val params = LinearLayout.LayoutParams(newW, newW)
        val oldL = container.layoutParams as LinearLayout.LayoutParams
        // Keeps the old margins. The cast requires the parent to be a LinearLayout.
        params.setMargins(oldL.leftMargin, oldL.topMargin, oldL.rightMargin, oldL.bottomMargin)
        container.layoutParams = params

        val p2 = LinearLayout.LayoutParams(newW, newW)
        val oldL2 = videoView.layoutParams as LinearLayout.LayoutParams
        p2.setMargins(oldL2.leftMargin, oldL2.topMargin, oldL2.rightMargin, oldL2.bottomMargin)
        videoView.layoutParams = p2
    }


    override fun getObjectHeight(): Double {
        // Falls back to 200 when there is no model or its height is 0.
        if (model == null) return 200.0
        return if (model!!.height != 0) model!!.height.toDouble() else 200.0
    }

    override fun getObjectWidth(): Double {
        if (model == null) return 200.0
        return if (model!!.width != 0) model!!.width.toDouble() else 200.0
    }

    override fun getRatio(): Double {
        // Tiles are always square.
        return 1.0
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: AttachmentItem) {
        this.model = model
        val videoAttach = model is AttachModel.VideoAttachModel
        if (videoAttach) {
            container.visibility = View.GONE
            val videoAttachObj = model as AttachModel.VideoAttachModel
            videoView.setVideo(videoAttachObj.video!!)
            videoView.visibility = View.VISIBLE
            videoView.isClickable = false
            videoView.loadPreview()
            videoView.contentDescription = videoAttachObj.name
        } else {
            // Hidden items load through loadImageWithRadius instead of the plain loader.
            if (model.hidden)
                SpacesChatsApp.loadImageWithRadius(model.tileLink, picture)
            else SpacesChatsApp.loadImage(model.tileLink, picture)
            container.visibility = View.VISIBLE
            videoView.visibility = View.GONE
            if (model.isAdult)
                adultBadge.visibility = View.VISIBLE
            else adultBadge.visibility = View.GONE

            if (model is AttachModel.PictureAttachModel)
                picture.contentDescription = model.name
        }
        // A null or empty description hides the text view.
        if (TextUtils.isEmpty(model.descr)) {
            description.visibility = View.GONE
        } else {
            description.text = AppUtils.buildText(model.descr, description, false, false, null, 60)
            description.visibility = View.VISIBLE
        }

        if (showCounts) {
            model.commentsCnt;
            model.likesCnt;
        }
        if (videoAttach) {
            // A zero dimension is skipped to avoid dividing by zero. The height follows the
            // video's aspect at the current width. Example: 720 high by 1280 wide at width 344
            // gives 193.
            if (model.height != 0 && model.width != 0) {
                if (videoView.layoutParams as? LinearLayout.LayoutParams != null) {
                    val l = videoView.layoutParams as LinearLayout.LayoutParams
                    l.height = (model.height.toDouble() / model.width * l.width.toDouble()).toInt()
                    videoView.layoutParams = l
                }
            }
        }


    }
}
