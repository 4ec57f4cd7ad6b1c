/*
 * Represents an audio track filled from JSON or a pack stream and mirrors playback progress onto a
 * player view. The view is held through a weak reference, so this model does not keep it alive;
 * playback callbacks store duration and position and then push them to that view as a
 * MusicPlayerView. JSON input goes through the base handling plus commonAttributes, which reads
 * the player block and several duration keys. pack and unpack share a fixed field order that ends
 * in a reserved int. init seeds the playlist with the track itself, and equality rests on the
 * outer id and attachId.
 */
package com.alladex.app.cyrinex.models.files

import playback.AnalyticsManager
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import app.attach.PackStream
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import java.lang.ref.WeakReference
import app.chat.attach.MusicPlayerView
import app.chat.attach.MusicViewContract
import org.json.JSONException
import org.json.JSONObject
import creator.ModelCreator

class MusicModel : MusicTrackModel {

    /**
     * Filled from "link", but a playURL key in the JSON overrides it in commonAttributes.
     */
    @field:JsonField(json = "link")
    override var url: String? = null
        private set

    @field:JsonField(json = "nid")
    private var mId: Int = 0

    @field:JsonField(json = "download_url")
    override var downloadURL: String? = null

    @field:JsonField(json = "cover")
    var cover: String? = null
        private set

    override val coverUrl: String?
        get() = cover

    /**
     * Last playback position, in the same unit that is passed to setPositionMs.
     */
    @field:JsonField
    private var mPosition: Int = 0

    /**
     * Title as stored; the public title property reads it back through getHtml.
     */
    @field:JsonField(json = "title")
    @field:HtmlField
    private var mTitle: String? = null

    @field:JsonField(json = "thumbLink")
    var albumPicture: String? = null
        private set

    @field:JsonField(json = "tinyThumbLink")
    var albumTinyPicture: String? = null
        private set

    @field:JsonField(json = "duration")
    override var duration: Long = 0
        private set

    @field:JsonField(json = "album")
    @field:HtmlField
    private var mAlbum: String? = null

    @field:JsonField(json = "artist")
    @field:HtmlField
    private var mArtist: String? = null

    @field:JsonField(json = "year")
    var year: Int = 0
        private set

    /**
     * Starts as a list holding only this track after init; setAttachmentsWrapper replaces its
     * contents.
     */
    @field:JsonField
    var playlist: ArrayList<MusicModel>? = null
        private set

    @field:JsonField(json = "commentsCnt")
    var commentsCnt: Int = 0
        private set

    @field:JsonField(json = "likesCnt")
    var likesCnt: Int = 0
        private set

    /**
     * @return Returns total shares count.
     */
    @field:JsonField(json = "sharesCnt")
    var sharesCnt: Int = 0
        private set

    /**
     * @return Returns downloads count.
     */
    @field:JsonField(json = "downloadsCnt")
    var downloadsCnt: Int = 0
        private set

    @field:JsonField(json = "preview")
    var previewPictureModel: PreviewPictureModel? = null

    /**
     * Starts empty, so getView returns null until setView is called or after the view has been
     * collected.
     */
    private var mView: WeakReference<MusicViewContract?> = WeakReference<MusicViewContract?>(null)

    /**
     * Defaults to -1 and is compared in equals together with the outer id.
     */
    var attachId = -1

    /**
     * @return Returns the attached view.
     */
    fun getView(): MusicViewContract? {
        return mView.get()
    }

    /**
     * Duration and position are stored on every call, but the view is updated only while the
     * current playlist reports this track as playing; the casts assume the attached view is a
     * MusicPlayerView, and super is called last.
     */
    override fun onTimeChangedListener(cur: Int, total: Int) {
        duration = total.toLong()
        mPosition = cur

        val playlist: PlaylistModel? = AnalyticsManager.getInstance().playlist

        if (playlist != null && playlist.isPlaying(this)) {

            val view = mView.get()
            if (view != null) {
                (view as MusicPlayerView).setDurationMs(total)
            }

            val viewTwo = mView.get()
            if (viewTwo != null) {
                (viewTwo as MusicPlayerView).setPositionMs(cur)
            }
        }
        super.onTimeChangedListener(cur, total)
    }

    /**
     * Unlike onTimeChangedListener, this pushes to the view with no playlist check, and the long
     * duration is narrowed to Int for the view.
     */
    fun setPosition(cur: Int, total: Long) {
        duration = total
        mPosition = cur

        val view = mView.get()
        if (view != null) {
            (view as MusicPlayerView).setDurationMs(duration.toInt())
        }

        val viewTwo = mView.get()
        if (viewTwo != null) {
            (viewTwo as MusicPlayerView).setPositionMs(cur)
        }
    }

    fun getPosition(): Int {
        return mPosition
    }

    /**
     * Constructor by default.
     */
    constructor() : super()

    /**
     * Constructor that takes the model's json and fills this model from it.
     *
     * @param attributes - JSONObject of current model.
     */
    constructor(attributes: JSONObject) : super(attributes) {
        commonAttributes(attributes)
    }

    /**
     * Replaces the previous reference; passing null detaches the view.
     */
    fun setView(mView: MusicViewContract?) {
        this.mView = WeakReference(mView)
    }

    /**
     * Packs the model by default.
     *
     * @param stream - [PackStream] object.
     * @return Returns packed model.
     */
    public override fun pack(stream: PackStream, constructor: Int): MusicModel {
        // Fields follow the base fields in the order unpack reads them, so both methods must
        // change together.
        super.pack(stream, constructor)
        stream.h(mId)
        stream.j(url)
        stream.j(mTitle)
        stream.j(albumPicture)
        stream.j(albumTinyPicture)
        // Duration is written as a long, matching the long read in unpack.
        stream.i(duration)
        stream.j(mAlbum)
        stream.j(mArtist)
        stream.h(year)
        stream.h(commentsCnt) // Comments count.
        stream.h(sharesCnt) // Share count
        stream.h(downloadsCnt)
        stream.j(downloadURL)
        // A false flag alone stands for no preview; a true flag is followed by the packed preview
        // model.
        if (previewPictureModel == null) {
            stream.f(false)
        } else {
            stream.f(true)
            previewPictureModel!!.pack(stream)
        }
        stream.h(0) // Reserved value, always 0.
        return this
    }

    /**
     * Unpacks by default
     *
     * @param stream - [PackStream] object.
     * @return Returns unpacked model.
     */
    public override fun unpack(stream: PackStream, readConstructor: Boolean,
                               exception: Boolean): MusicModel {
        super.unpack(stream, readConstructor, exception)
        // Reads mirror pack one for one; the preview is created only when its flag is true.
        mId = stream.c(exception)
        url = stream.e(exception)
        mTitle = stream.e(exception)
        albumPicture = stream.e(exception)
        albumTinyPicture = stream.e(exception)
        duration = stream.d(exception)
        mAlbum = stream.e(exception)
        mArtist = stream.e(exception)
        year = stream.c(exception)
        commentsCnt = stream.c(exception) // Comments count.
        sharesCnt = stream.c(exception) // Share count
        downloadsCnt = stream.c(exception)
        downloadURL = stream.e(exception)
        if (stream.a(exception)) {
            previewPictureModel = PreviewPictureModel().unpack(stream, true, exception)
        }

        // Reserved value, ignored.
        stream.c(exception)
        return this
    }

    override fun setAttributes(json: JSONObject): MusicModel {
        super.setAttributes(json)
        commonAttributes(json)
        return this
    }

    /**
     * Reads the player data, duration, play url and file name fallback for the title.
     */
    private fun commonAttributes(attributes: JSONObject) {
        try {
            // A player block wins over the top-level keys: its durationValue is used, else its
            // duration_value, else 0. For example, {"player":{"duration_value":180000}} gives
            // 180000. cover and download_url are copied only when present and not null.
            if (attributes.has("player")) {
                val jsonObject = attributes.getJSONObject("player")
                duration = jsonObject.optLong("durationValue", jsonObject.optLong("duration_value"))
                if (jsonObject.has("cover") && !jsonObject.isNull("cover")) {
                    cover = jsonObject.optString("cover")
                }
                if (jsonObject.has("download_url") && !jsonObject.isNull("download_url")) {
                    downloadURL = jsonObject.optString("download_url")
                }
            } else if (attributes.has("durationValue")) {
                duration = attributes.getLong("durationValue")
            } else if (attributes.has("duration_value")) {
                duration = attributes.getLong("duration_value")
            }
            if (attributes.has("playURL")) {
                url = attributes.getString("playURL")
            }
            // The filename fallback applies only when the title is exactly "", as init leaves it,
            // not when it is null.
            if ("" == mTitle && attributes.has("filename")) {
                mTitle = attributes.getString("filename")
            }
        } catch (e: JSONException) {
            // Values assigned before the failing read are kept.
            Log.e("ERROR", e.toString())
        }
    }

    /**
     * The list is cleared first, which also drops the track that init put there, and then the
     * audio of each music attachment is added in list order; other attachment kinds are skipped.
     * The playlist must be non-null, as init leaves it.
     */
    fun setAttachmentsWrapper(mAttachmentsWrapper: AttachmentsWrapper) {
        this.playlist!!.clear()
        val attachmentsList = mAttachmentsWrapper.list.orEmpty()
        for (model in attachmentsList) {
            if (model is AttachModel.MusicAttachModel) {
                this.playlist!!.add(model.audio!!)
            }
        }
    }

    /**
     * The outer id is the id stored under "nid".
     */
    override fun getOuterId(): Int
        = mId
    override fun setOuterId(id: Int) {
            mId = id
        }

    /**
     * @return Returns json object of this object.
     */
    override fun getAttributes(): JSONObject {
        // Duration is divided by 1000 in integer arithmetic, so 185500 becomes 185, and it is
        // written under the key "duration".
        val jsonObject = super.getAttributes()
        try {
            jsonObject.put("duration", duration / 1000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    /**
     * @param uri - Music track url.
     */
    fun setUri(uri: Uri) {
        // Stored as a string; the uri property parses it again on every access.
        url = uri.toString()
    }

    /**
     * @return Return the URI, Uniform Resource Identifier, for the track.
     */
    val uri: Uri
        get() = Uri.parse(url)

    fun setTitle(string: String?): MusicModel {
        this.mTitle = string
        return this
    }

    /**
     * The field is named by a string, so renaming mTitle also means changing this literal; artist
     * does the same with mArtist.
     */
    override val title: String get() {
        return getHtml("mTitle").toString()
    }

    /**
     * The view receives the state after the base class has handled it, and only when a view is
     * still attached.
     */
    override fun setState(state: Int) {
            super.setState(state)
            val view = mView.get()
            if (view != null) {
                (view as MusicPlayerView).setState(state)
            }
        }

    override val artist: String get() {
        return getHtml("mArtist").toString()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Preliminary initializes the model.
     */
    public override fun init() {
        // The playlist starts with this track as its only entry.
        super.init()
        url = ""
        mTitle = ""
        albumPicture = ""
        albumTinyPicture = ""
        duration = 0
        mAlbum = ""
        mArtist = ""
        year = 0
        playlist = ArrayList()
        playlist!!.add(this)
        commentsCnt = 0
        sharesCnt = 0
        downloadsCnt = 0
        downloadURL = ""
        previewPictureModel = null
    }

    /**
     * Indicates whether some other [MusicModel] is "equal to" this one.
     *
     * @param other The object to compare with.
     * @return Returns true if the hash codes and the attach ids are equal, else false.
     */
    override fun equals(other: Any?): Boolean {
        // Two tracks are equal when their outer ids and attachIds match: for example, id 5 with
        // attachId -1 on both sides compares equal.
        if (other is MusicModel) {
            val model = other as MusicModel?
            if (model!!.hashCode() == hashCode() && attachId == model.attachId) {
                return true
            }
        }
        return false
    }

    /**
     * @return Returns the hash code of the outer id.
     */
    override fun hashCode(): Int {
        // An Integer's hash code is its own value, so this returns the outer id itself.
        return Integer.valueOf(outerId).hashCode()
    }

    override fun onBufferingUpdate(percent: Int) {
        super.onBufferingUpdate(percent)

        val view = mView.get()
        // The buffered percentage is turned into a position on the duration's scale: 240000 at 25
        // percent gives 60000. This is skipped while duration is 0 or no view is attached.
        if (view != null && duration != 0L) {
            val position = duration.toInt() * percent / 100

            (view as MusicPlayerView).setBuffered(position)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
