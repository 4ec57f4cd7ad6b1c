/*
 * Shows one file's page: its icon and coloured name, an optional preview, messages, a music or
 * video player, description, delivery recipient, download links, owner, time, action bar and track
 * tags. The two-argument constructor inflates the layout and binds every view field, and setModel
 * then fills, shows or hides each section from a FilePageModel, so setModel must only run on a
 * view built by that constructor. For a video with slider parameters, setModel also asks
 * ItemRequests for a 20-item page near the slider index and passes the result to a
 * VideoListCallback. hideVideo and showVideo, from HideProcessor, set the current video's hidden
 * flag and refresh the preview and the player. The companion decides which of the two counters
 * fits the row.
 */
package com.alladex.app.cyrinex.views.files

import app.attach.AppUtils
import app.chat.attach.FilePageClickListener
import app.chat.attach.VideoListCallback
import app.chat.callbacks.DispatchTask2
import app.chat.format.FilePreviewView
import app.chat.format.PreviewUpdateTask
import app.navigation.ChatNavigator
import app.attach.HideProcessor
import app.requests.ItemRequests
import actionbar.ActionBarInfoSource

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.ActionBarView
import com.alladex.app.cyrinex.views.author.AuthorUserView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.RoundCountView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView

import java.io.IOException
import java.util.ArrayList

class FilePageView : LinearLayout, HideProcessor {

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun updateCountVisibility(view: FilePageView) {
            countVisibilityLambda(view)
        }

        // Shows the compact counter when the full one does not fit into the row.
        private fun countVisibilityLambda(owner: FilePageView) {
            // Both values come from the last layout pass. Before layout both are 0, so 0 < 0 is
            // false and the primary counter is shown. Example: a 300 px container with a primary
            // counter ending at x = 320 hides the primary and shows the secondary.
            val parentWidth = owner.previewContainer.width
            val primaryCountView = owner.primaryCountView
            val endX = primaryCountView.right
            val secondaryCountView = owner.secondaryCountView
            if (parentWidth < endX) {
                primaryCountView.visibility = View.GONE
                secondaryCountView.visibility = View.VISIBLE
            } else {
                secondaryCountView.visibility = View.GONE
                primaryCountView.visibility = View.VISIBLE
            }
        }
    }

    lateinit var iconView: AppCompatImageView
    lateinit var nameView: TextView

    /**
     * Also the storage behind videosReceived, so setting either property changes both.
     */
    var isItemSelected = false
    var isLoaded = false

    var pendingCount = 0
    /**
     * Also the storage behind totalCount through delegation.
     */
    var unusedCount = 0

    // Whether the page's videos arrived, and how many the whole list holds, under the names the
    // video callbacks use.
    var videosReceived: Boolean by this::isItemSelected
    var totalCount: Int by this::unusedCount

    lateinit var primaryCountView: RoundCountView
    lateinit var secondaryCountView: RoundCountView
    lateinit var messagesLayout: LinearLayout

    lateinit var previewContainer: LinearLayout

    lateinit var actionButton: ButtonView
    lateinit var contentLayout: LinearLayout

    lateinit var previewLayout: RelativeLayout
    lateinit var playerLayout: RelativeLayout

    lateinit var ownerView: AuthorUserView
    lateinit var checkedUserView: AuthorUserView

    lateinit var downloadBoxView: DownloadBoxView

    lateinit var timeView: TextView
    lateinit var actionBarView: ActionBarView

    lateinit var descrView: UpdateDrawableTextView
    lateinit var compatView: UpdateDrawableTextView

    lateinit var titleView: TextView
    lateinit var titleLayout: LinearLayout

    lateinit var artistView: TextView
    lateinit var artistLayout: LinearLayout

    lateinit var albumView: TextView
    lateinit var albumLayout: LinearLayout

    /**
     * Created, empty, only by the inflating constructor.
     */
    lateinit var items: ArrayList<Any>

    /**
     * Inflates view_file_page into this layout and binds every lateinit view field. setModel,
     * hideVideo and showVideo all depend on this constructor having run.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val from = LayoutInflater.from(context)
        from.inflate(
            R.layout.view_file_page,
            this, true
        )
        val icon = findViewById<AppCompatImageView>(R.id.view_file_page_icon)
        iconView = icon
        val fileName = findViewById<TextView>(R.id.view_file_page_name)
        // configureTextView is only called on API 26 (O) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChatNavigator.configureTextView(fileName)
        }
        nameView = fileName
        primaryCountView = findViewById<RoundCountView>(R.id.view_file_page_count1)
        secondaryCountView = findViewById<RoundCountView>(R.id.view_file_page_count2)
        previewContainer = findViewById<LinearLayout>(R.id.view_file_page_preview_container)
        val actionButton = findViewById<ButtonView>(R.id.view_file_page_action)
        actionButton.applyIconTint(R.color.white, false)
        this.actionButton = actionButton
        contentLayout = findViewById<LinearLayout>(R.id.view_file_page_content_layout)
        previewLayout = findViewById<RelativeLayout>(R.id.view_file_page_preview_layout)
        playerLayout = findViewById<RelativeLayout>(R.id.view_file_page_player_layout)
        messagesLayout = findViewById<LinearLayout>(R.id.view_file_page_messages)
        checkedUserView = findViewById<AuthorUserView>(R.id.view_file_page_checked_user)
        downloadBoxView = findViewById<DownloadBoxView>(R.id.view_file_page_download_box)
        ownerView = findViewById<AuthorUserView>(R.id.view_file_page_owner)
        timeView = findViewById<TextView>(R.id.view_file_page_time)
        actionBarView = findViewById<ActionBarView>(R.id.view_file_page_action_bar)
        titleView = findViewById<TextView>(R.id.view_file_page_title)
        titleLayout = findViewById<LinearLayout>(R.id.view_file_page_title_top)
        artistView = findViewById<TextView>(R.id.view_file_page_artist)
        artistLayout = findViewById<LinearLayout>(R.id.view_file_page_artist_top)
        albumView = findViewById<TextView>(R.id.view_file_page_album)
        albumLayout = findViewById<LinearLayout>(R.id.view_file_page_album_top)
        descrView = findViewById<UpdateDrawableTextView>(R.id.view_file_page_descr)
        // LinkMovementMethod lets clickable spans in the text respond to taps, both here and in
        // the compatibility link below.
        descrView.movementMethod = LinkMovementMethod.getInstance()
        compatView = findViewById<UpdateDrawableTextView>(R.id.view_file_page_compat_link)
        compatView.movementMethod = LinkMovementMethod.getInstance()
        items = ArrayList<Any>()
    }

    /**
     * Does no inflation, so every lateinit view field stays unset, and any method that touches
     * them throws UninitializedPropertyAccessException.
     */
    constructor(context: Context) : super(context)

    /**
     * Posts a PreviewUpdateTask for the first preview child to the main thread, then marks the
     * player's video hidden and reloads its preview. Only child 0 of each container is checked,
     * and setModel puts at most one view into each.
     */
    override fun hideVideo() {
        val preview = previewLayout.getChildAt(DEFAULT_VALUE)
        val filePreviewView = preview as? FilePreviewView
        if (filePreviewView != null) {
            SpacesChatsApp.postToMainThread(
                PreviewUpdateTask(
                    filePreviewView,
                    DEFAULT_VALUE
                )
            )
        }

        // The safe cast turns a music or other non-video player into null, so the player step is
        // skipped for it.
        val videoView = playerLayout.getChildAt(DEFAULT_VALUE)
        val player = videoView as? VideoAttachmentView
        if (player != null) {
            val video = player.video
            if (video != null) {
                video.hidden = true
            }
            player.loadPreview()
        }
    }

    /**
     * Same steps as hideVideo, except that the video's hidden flag is set to false.
     */
    override fun showVideo() {
        val preview = previewLayout.getChildAt(DEFAULT_VALUE)
        val filePreviewView = preview as? FilePreviewView
        if (filePreviewView != null) {
            SpacesChatsApp.postToMainThread(
                PreviewUpdateTask(
                    filePreviewView,
                    DEFAULT_VALUE
                )
            )
        }
        val videoView = playerLayout.getChildAt(DEFAULT_VALUE)
        val player = videoView as? VideoAttachmentView
        if (player != null) {
            val video = player.video
            if (video != null) {
                video.hidden = false
            }
            player.loadPreview()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: FilePageModel) {
        // If the drawable throws IOException, the trace is printed and the previous icon stays in
        // place.
        try {
            iconView.setImageDrawable(model.iconDrawable)
        } catch (exc: IOException) {
            exc.printStackTrace()
        }

        val builder = SpannableStringBuilder(model.name)
            .append(".")
            .append(model.ext)
        // Colours the dot and the extension. Example: name song with ext mp3 gives song.mp3,
        // length 8, so the span runs from 8 - 3 - 1 = 4 to 8 and covers .mp3. ext must be non-null
        // or the !! throws.
        builder.setSpan(
            ForegroundColorSpan(SpacesChatsApp.getColor(R.color.gray2)),
            builder.length - model.ext!!.length - 1,
            builder.length,
            33
        )
        nameView.setText(builder)
        // The counters only become visible through the posted task. For other files both are
        // forced to GONE, so counters from an earlier model do not stay on screen.
        if (model.isAdult) {
            nameView.post(DispatchTask2(27, this))
        } else {
            primaryCountView.visibility = View.GONE
            secondaryCountView.visibility = View.GONE
        }
        val ownerId = model.ownerModel?.outerId
        // The !! throws if the app instance is null.
        val app = SpacesChatsApp.instance!!
        val user = app.sessionUser
        // With no session user the right side is null, so the file counts as owned only when
        // ownerId is also null. Non-owners get the listener and a visible button.
        val isOwner = ownerId == user?.userId
        actionButton.let { button ->
            if (!isOwner) {
                button.setOnClickListener(FilePageClickListener(model, this, 0))
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }
        // Cleared on every call. messagesLayout and playerLayout are cleared only when new content
        // arrives; otherwise their old children are just hidden.
        previewLayout.removeAllViews()
        // An extType of 25 hides the preview even when a preview model exists. The same test
        // appears again in the empty-page placeholder check below.
        if (model.extType != 25 && model.previewModel != null) {
            val view =
                model.previewModel!!.display(
                    getContext()
                )
            previewLayout.addView(view)
            previewLayout.visibility = View.VISIBLE
        } else {
            previewLayout.visibility = View.GONE
        }
        // messages must be non-null. An empty list hides the section without removing its old
        // children.
        if (model.messages!!.isNotEmpty()) {
            messagesLayout.removeAllViews()
            for (mess in model.messages!!) {
                val view = mess.display(
                    getContext()
                )
                messagesLayout.addView(view)
            }
            messagesLayout.visibility = View.VISIBLE
        } else {
            messagesLayout.visibility = View.GONE
        }
        val player = model.playerModel
        if (player != null) {
            playerLayout.removeAllViews()
            // setViewType(2) is applied to the model before display is called below.
            if (model.playerModel is AttachModel.MusicAttachModel) {
                val attach = model.playerModel
                (attach as AttachModel.MusicAttachModel).setViewType(2)
            }
            if (model.playerModel is AttachModel.VideoAttachModel) {
                // The video view gets a fixed 300 dp square, centred in a player area with 10 dp
                // padding and a video background colour.
                val size = AppUtils.dpToPxInt(300)
                val params = RelativeLayout.LayoutParams(size, size)
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                val v =
                    model.playerModel!!.display(
                        getContext()
                    )
                val videoView = v as VideoAttachmentView
                videoView.isAdultOrBlurred = true
                videoView.layoutParams = params
                playerLayout.background =
                    ColorDrawable(SpacesChatsApp.getColor(R.color.video_background))
                val pad = AppUtils.dpToPxInt(10)
                playerLayout.setPadding(pad, pad, pad, pad)
                playerLayout.addView(v)
                if (model.sliderModel != null &&
                    model.sliderModel!!.apiParams != null
                ) {
                    // Requests 20 items starting 15 before the slider index, clamped at 0.
                    // Example: index 40 starts at 25 and covers 25 to 44, while index 10 starts at
                    // 0.
                    ItemRequests.loadPage(
                        model.sliderModel!!.apiParams,
                        if (model.sliderModel!!.index < 15)
                            0
                        else
                            model.sliderModel!!.index - 15,
                        20,
                        VideoListCallback(this, model)
                    )
                }
                // Uses the same listener class as the action button, built with 1 instead of 0.
                videoView.setOnClickListener(
                    FilePageClickListener(
                        model,
                        this,
                        1
                    )
                )

            } else {
                val view =
                    model.playerModel!!.display(
                        getContext()
                    )
                playerLayout.addView(view)
            }
            playerLayout.visibility = View.VISIBLE
        } else {
            playerLayout.visibility = View.GONE
        }

        // Gravity is reset to LEFT here because the placeholder branch below sets it to CENTER,
        // and that setting would otherwise carry over from an earlier call.
        if (!TextUtils.isEmpty(model.descr)) {
            descrView.text = AppUtils.buildText(
                model.descr!!, descrView,
                isMarkdown = false,
                withOpenWebView = false,
                id = null as String?,
                fontSize = 60
            )
            descrView.gravity = Gravity.LEFT
            descrView.visibility = View.VISIBLE
        } else {
            descrView.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(model.compat)) {
            compatView.text = AppUtils.buildText(
                model.compat!!, compatView,
                isMarkdown = false,
                withOpenWebView = false,
                id = null as String?,
                fontSize = 60
            )
            compatView.visibility = View.VISIBLE
        } else {
            compatView.visibility = View.GONE
        }

        // Placeholder case: no description, no compatibility text, no player, and no preview by
        // the same rule as above. descrView is reused to show the empty-files message, centred and
        // in the place colour.
        if (TextUtils.isEmpty(model.descr) && TextUtils.isEmpty(model.compat)
            && model.playerModel == null && (model.extType == 25 ||
                    model.previewModel == null)
        ) {
            descrView.text = SpacesChatsApp.getString2(R.string.empty_user_files3)
            descrView.gravity = Gravity.CENTER
            descrView.setTextColor(SpacesChatsApp.getColor(R.color.place))
            descrView.visibility = View.VISIBLE
        }

        if (model.checkedUser != null) {
            // The gray delivered-to prefix is stored on the checked user's model before
            // checkedUserView.setModel receives that model.
            val builder = SpannableStringBuilder(SpacesChatsApp.getString2(R.string.delivered_to))
            builder.setSpan(
                ForegroundColorSpan(SpacesChatsApp.getColor(R.color.gray1)),
                0, builder.length, 33
            )
            model.checkedUser!!.authorPrefix = builder
            checkedUserView.setModel(model.checkedUser!!)
            checkedUserView.visibility = View.VISIBLE
        } else {
            checkedUserView.visibility = View.GONE
        }

        if (model.downloadBox != null) {
            downloadBoxView.setModel(model.downloadBox!!)
            // linkCount is read after setModel so that it reflects the new box. A box that should
            // show links but has none is hidden.
            if (model.downloadBox!!.showLinks() && downloadBoxView.linkCount == 0) {
                downloadBoxView.visibility = View.GONE
            } else {
                downloadBoxView.visibility = View.VISIBLE
            }
        } else {
            downloadBoxView.visibility = View.GONE
        }

        // ownerModel must be non-null here, or the !! throws.
        ownerView.setModel(model.ownerModel!!)
        // Example: a cTime of 5 min renders as " (5 min)".
        val timeBuilder = SpannableStringBuilder(" (")
            .append(model.cTime).append(")")
        timeView.text = timeBuilder

        if (model.actionBarModel != null && model.actionBarInfoModel != null) {
            // readURL must be non-null whenever both action bar models are present.
            val readURL = model.readURL!!
            val actionBarModel = model.actionBarModel!!
            val actionBarInfoModel = model.actionBarInfoModel!!
            // Packs both models into one Bundle under fixed keys for ActionBarInfoSource.
            // hide_dislike comes from a method call rather than from a field.
            val bundle = Bundle()
            bundle.putString("url", readURL)
            bundle.putInt("object_type", actionBarModel.type)
            bundle.putInt("object_ext_type", actionBarModel.extType)
            bundle.putInt("object_id", actionBarModel.outerId)
            bundle.putString("object_url", actionBarModel.objectUrl)
            bundle.putString("add_url", actionBarModel.saveLink)
            bundle.putString("share_url", actionBarModel.shareLink)
            bundle.putString("edit_url", actionBarModel.editLink)
            bundle.putString("bookmark_url", actionBarModel.bookmarkLink)
            bundle.putBoolean("bookmark_added", actionBarModel.bookmarkAdded)
            bundle.putBoolean("liked", actionBarModel.isLiked)
            bundle.putBoolean("disliked", actionBarModel.isDisliked)
            bundle.putInt("views_cnt", actionBarInfoModel.viewCnt)
            bundle.putInt("share_cnt", actionBarInfoModel.shareCnt)
            bundle.putString("share_users_url", actionBarInfoModel.shareUsersUrl)
            bundle.putInt("likes", actionBarInfoModel.voteUpCnt)
            bundle.putInt("dislikes", actionBarInfoModel.voteDownCnt)
            bundle.putBoolean("hide_dislike", actionBarInfoModel.hideDislike())
            actionBarView.setInfo(ActionBarInfoSource(bundle))
            actionBarView.visibility = View.VISIBLE
        } else {
            actionBarView.visibility = View.GONE
        }

        // Artist, title and album follow one pattern: when the value is non-empty, the row shows
        // it in gray1 text; otherwise the whole row layout is hidden.
        if (!TextUtils.isEmpty(model.artist)) {
            artistView.text = model.artist
            artistView.setTextColor(
                SpacesChatsApp.getColor(R.color.gray1)
            )
            artistLayout.visibility = View.VISIBLE
        } else {
            artistLayout.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(model.title)) {
            titleView.text = model.title
            titleView.setTextColor(
                SpacesChatsApp.getColor(R.color.gray1)
            )
            titleLayout.visibility = View.VISIBLE
        } else {
            titleLayout.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(model.album)) {
            albumView.text = model.album
            albumView.setTextColor(
                SpacesChatsApp.getColor(R.color.gray1)
            )
            albumLayout.visibility = View.VISIBLE
        } else {
            albumLayout.visibility = View.GONE
        }
        // The 10 dp top padding is dropped only when preview, messages, artist, title and album
        // are all GONE. The player, description, compatibility link and the other sections have no
        // effect on it.
        if (previewLayout.visibility == View.GONE &&
            messagesLayout.visibility == View.GONE &&
            artistLayout.visibility == View.GONE &&
            titleLayout.visibility == View.GONE &&
            albumLayout.visibility == View.GONE
        ) {
            contentLayout.setPadding(0, 0, 0, 0)
        } else {
            val size = AppUtils.dpToPxInt(10)
            contentLayout.setPadding(0, size, 0, 0)
        }
    }

}
