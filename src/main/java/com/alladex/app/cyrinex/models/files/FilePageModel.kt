/*
 * Holds the data of one file page, filled from JSON and shown as a FilePageView. Most fields are
 * set by the base parsing through their JsonField annotations. setAttributes then appends
 * shared-dir links from "shZDirs", parses the "player" attachment, and copies the slider's
 * apiParams and index into the preview model. display inflates the page layout, stores each child
 * view on the FilePageView, and passes the model in with setModel. getItemActions builds menu
 * entries whose download or password requests run only when an entry's action is invoked.
 */
package com.alladex.app.cyrinex.models.files

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.dispatch.ActionDispatcher as AppLog
import app.attach.AppUtils
import app.attach.ListItem
import app.chats.async.DispatchLambda
import app.filepage.FilePageVisibilityAction
import app.attach.HideProcessor
import logging.Logger2
import creator.ModelCreator
import app.requests.ItemRequests
import app.attach.AppUtils as ResHelper
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.ActionBarInfoModel
import com.alladex.app.cyrinex.models.ActionBarModel
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.MessageBoxModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.dir.DirInlineModel
import com.alladex.app.cyrinex.views.files.FilePageView
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields annotated with a json key map to that key. Fields without one, such as mSZDirs and
 * playerModel, are also filled by hand in setAttributes.
 */
class FilePageModel : BaseModel {

    companion object {
        /**
         * Android's Parcelable lookup needs a static CREATOR field, which JvmField provides
         * instead of a companion getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    /**
     * Shared-dir links, appended to in setAttributes through a non-null assertion, so init must
     * have set the empty list first. They are read back through sZDirs.
     */
    @field:JsonField
    private var mSZDirs: MutableList<LinkModel>? = null
    @field:JsonField
    var playerModel: AttachModel? = null
        private set

    /* JSONable fields list */
    @field:JsonField(json = "adult")
    private var mAdult: Int = 0
    @field:JsonField(json = "sliderW")
    var sliderModel: FileSliderModel? = null
        private set
    @field:JsonField(json = "preview")
    var previewModel: FilePreviewModel? = null
        private set
    @field:JsonField(json = "nid")
    private var outerId: Int = 0
    /**
     * These overrides let base-class code read and write the "nid" value kept in outerId.
     */
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    @field:JsonField(json = "type")
    var type: Int = 0
        private set
    @field:JsonField(json = "extType")
    var extType: Int = 0
        private set
    @field:JsonField(json = "filename")
    @field:Cacheable
    private var mName: String? = null
    @field:JsonField(json = "fileext")
    var ext: String? = null
        private set
    @field:JsonField(json = "icon")
    var icon: String? = null
        private set
    @field:JsonField(json = "compat")
    var compat: String? = null
        private set
    @field:JsonField(json = "ctime")
    var cTime: String? = null
        private set
    @field:JsonField(json = "descr")
    var descr: String? = null
        private set
    @field:JsonField(json = "dirCaption")
    var dirCaption: String? = null
        private set
    @field:JsonField(json = "dir")
    var dirModel: DirInlineModel? = null
        private set
    @field:JsonField(json = "owner")
    var ownerModel: AuthorUserModel? = null
        private set
    @field:JsonField(json = "checked_by_user_widget")
    var checkedUser: AuthorUserModel? = null
        private set
    @field:JsonField(json = "actionBar")
    var actionBarModel: ActionBarModel? = null
    @field:JsonField(json = "actionBarInfo")
    var actionBarInfoModel: ActionBarInfoModel? = null
    @field:JsonField(json = "title")
    private var mTitle: String? = null
    @field:JsonField(json = "catArtistURL")
    var artistURL: String? = null
        private set
    @field:JsonField(json = "catAlbumURL")
    var albumURL: String? = null
        private set
    @field:JsonField(json = "catTrackURL")
    var trackURL: String? = null
        private set
    @field:JsonField(json = "downloadBox")
    var downloadBox: DownloadBoxModel? = null
        private set
    @field:JsonField(json = "changeShZDirLink")
    var changeSZURL: LinkModel? = null
        private set
    @field:JsonField(json = "addShZDirLink")
    var addSZURL: LinkModel? = null
        private set
    @field:JsonField(json = "unshareLink")
    var unshareURL: LinkModel? = null
        private set
    @field:JsonField(json = "msgs")
    var messages: ArrayList<MessageBoxModel>? = null
        private set
    @field:JsonField(json = "artist")
    private var mArtist: String? = null
    @field:JsonField(json = "album")
    private var mAlbum: String? = null
    @field:JsonField
    var commentType: Int = 0
    @field:JsonField
    var readURL: String? = null

    constructor() : super()

    constructor(attributes: JSONObject) : super(attributes)

    /**
     * The layout is inflated with attachToRoot true, so its children become children of pageView
     * and every findViewById below searches that inflated tree.
     */
    override fun display(context: Context): View {
        val pageView = FilePageView(context)
        val mInflater = LayoutInflater.from(pageView.context)
        mInflater.inflate(R.layout.filepage_item_inner_layout, pageView, true)
        pageView.iconView = pageView.findViewById(R.id.f_icon)
        pageView.nameView = pageView.findViewById<TextView>(R.id.f_name)
        // The extra text style is applied only on API 26 (O) and newer; older devices keep the
        // style from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChatNavigator.applyTextStyle(pageView.nameView)
        }
        pageView.primaryCountView = pageView.findViewById(R.id.f_count_primary)
        pageView.secondaryCountView = pageView.findViewById(R.id.f_count_secondary)
        pageView.previewContainer = pageView.findViewById(R.id.f_preview_box)
        pageView.actionButton = pageView.findViewById(R.id.f_more)
        pageView.actionButton.applyIconTint(R.color.ch_2b_1_dark_color, false)
        pageView.contentLayout = pageView.findViewById(R.id.f_content_box)
        pageView.previewLayout = pageView.findViewById(R.id.f_preview_view_box)
        pageView.playerLayout = pageView.findViewById(R.id.f_player_view_box)
        pageView.messagesLayout = pageView.findViewById(R.id.f_tmpmsg_box)
        pageView.checkedUserView = pageView.findViewById(R.id.f_checked_user_view)
        pageView.downloadBoxView = pageView.findViewById(R.id.fp_download_box)
        pageView.ownerView = pageView.findViewById(R.id.f_owner_view)
        pageView.timeView = pageView.findViewById(R.id.f_time)
        pageView.actionBarView = pageView.findViewById(R.id.filepage_act_bar)
        pageView.titleView = pageView.findViewById(R.id.fp_track_title_txt)
        pageView.titleLayout = pageView.findViewById(R.id.fp_track_title_box)
        pageView.artistView = pageView.findViewById(R.id.fp_track_artist_txt)
        pageView.artistLayout = pageView.findViewById(R.id.fp_track_artist_box)
        pageView.albumView = pageView.findViewById(R.id.fp_track_album_txt)
        pageView.albumLayout = pageView.findViewById(R.id.fp_track_album_box)
        pageView.descrView = pageView.findViewById(R.id.f_description_txt)
        // LinkMovementMethod lets link spans in the description, and below in the compat text,
        // respond to taps.
        pageView.descrView.movementMethod = LinkMovementMethod.getInstance()
        pageView.compatView = pageView.findViewById(R.id.f_compat_txt)
        pageView.compatView.movementMethod = LinkMovementMethod.getInstance()
        // Each new view gets its own empty items list.
        pageView.items = ArrayList()
        // setModel is called only after every view reference above has been assigned.
        pageView.setModel(this)
        return pageView as View
    }

    /**
     * Opens "files/" + icon + "_2x.png" from the app assets; with the default icon "bin" from init
     * this reads files/bin_2x.png. The use block closes the stream after decoding. A missing asset
     * surfaces as the declared IOException.
     */
    val iconDrawable: Drawable
        @Throws(IOException::class)
        get() {
            return SpacesChatsApp.instance!!.assets.open("files/" + icon + "_2x.png").use { Drawable.createFromStream(it, null) }!!
        }

    /**
     * The download entry always comes first. A second, password entry is added only when
     * previewModel is present, so the list holds one or two items.
     */
    fun getItemActions(hideProcessor: HideProcessor): List<ListItem> {
        val list: MutableList<ListItem> = ArrayList()
        //Download Action
        var similarItem: ListItem = ListItem()
        similarItem.text = ResHelper.toString(R.string.download_action_title)
        similarItem.priority = R.drawable.ic_47_svg_dark
        similarItem.flags = 2131100608
        // Nothing is sent here; the Runnable captures type and hideProcessor and starts the
        // download only when the entry is chosen.
        similarItem.action = Runnable {
            AppLog.startDownload(type, DispatchLambda(this, 17, hideProcessor))
        }
        list.add(similarItem)
        // Privacy Action
        val pgModel = previewModel
        // The local copy lets the compiler smart-cast the mutable property to non-null for the
        // checks below.
        if (pgModel != null) {
            // A hidden preview offers password removal; otherwise it offers setting one. The two
            // branches differ in text, icon, request call and the last FilePageVisibilityAction
            // argument.
            if (pgModel.hidden) {
                similarItem = ListItem()
                similarItem.text = ResHelper.toString(R.string.text_remove_password_file)
                similarItem.priority = R.drawable.ic_unlock_svg
                similarItem.flags = 2131099880
                similarItem.action = Runnable {
                    ItemRequests.removePassword(type, outerId, FilePageVisibilityAction(this, hideProcessor, 1))
                }
            } else {
                similarItem = ListItem()
                similarItem.text = ResHelper.toString(R.string.text_make_password_file)
                similarItem.priority = R.drawable.ic_lock_svg
                similarItem.flags = 2131099880
                similarItem.action = Runnable {
                    ItemRequests.setPassword(type, outerId, FilePageVisibilityAction(this, hideProcessor, 2))
                }
            }
            list.add(similarItem)
        }
        return list
    }

    /**
     * The base parsing runs first, so the steps below work with fields it has already set, such as
     * previewModel and sliderModel.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            var szDirJsonObject: JSONObject
            // An absent, null or empty "shZDirs" adds nothing. Otherwise each element becomes one
            // LinkModel appended after any existing entries: an array of three objects adds three
            // links, and a second call with the same JSON adds three more.
            if (json.has("shZDirs") && !json.isNull("shZDirs")) {
                val zDirsArray = json.getJSONArray("shZDirs")
                if (zDirsArray.length() > 0) {
                    var i = 0
                    var linkModel: LinkModel
                    while (i < zDirsArray.length()) {
                        // a failed element read is reported as an IOException
                        val item: Any = try {
                            zDirsArray[i]
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            throw IOException("")
                        }
                        // Each element must be a JSON object for this cast to succeed.
                        szDirJsonObject = item as JSONObject
                        linkModel = LinkModel()
                        linkModel.setAttributes(szDirJsonObject)
                        mSZDirs!!.add(linkModel)
                        i++
                    }
                }
            }
            // A missing or null "player" leaves the current player model untouched.
            if (json.has("player") && !json.isNull("player")) {
                val playerJsonObject: JSONObject = json.getJSONObject("player")
                playerModel = AppUtils.parseAttachmentJson(playerJsonObject, false)
            }
            // The copy happens only when both models exist, leaving the preview with the slider's
            // apiParams and index.
            if (previewModel != null && sliderModel != null) {
                previewModel!!.apiParams = sliderModel!!.apiParams
                previewModel!!.index = sliderModel!!.index
            }
        } catch (e: JSONException) {
            Logger2.logError("FILE PAGE MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    val title: String
        get() = getHtml("mTitle").toString()
    val name: String
        get() = getHtml("mName").toString()
    val artist: String
        get() = getHtml("mArtist").toString()
    val album: String
        get() = getHtml("mAlbum").toString()
    /**
     * For example, mAdult 1 gives true, while 0 gives false.
     */
    val isAdult: Boolean
        get() = if (mAdult > 0) true else false
    /**
     * Returns the backing list itself, not a copy.
     */
    val sZDirs: List<LinkModel>?
        get() = mSZDirs

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The base init runs first, then every field below gets its default. Text fields become empty
     * strings, icon becomes "bin" so iconDrawable has an asset name, and the link lists become
     * empty lists rather than null, so setAttributes can append to mSZDirs.
     */
    override fun init() {
        super.init()
        // Clears outerId along with type.
        outerId = 0
        type = 0
        mName = ""
        ext = ""
        icon = "bin"
        cTime = ""
        dirCaption = ""
        ownerModel = null
        checkedUser = null
        sliderModel = null
        previewModel = null
        dirModel = null
        mSZDirs = ArrayList()
        downloadBox = null
        changeSZURL = null
        addSZURL = null
        unshareURL = null
        messages = ArrayList()
    }

}
