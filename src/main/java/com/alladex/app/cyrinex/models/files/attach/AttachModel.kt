/*
 * Models a chat or file attachment, with subclasses for music, pictures, files, videos and
 * external videos, and pairs parsed server data with the views that show it. Data comes in through
 * setAttributes from JSON, where the base reads the shared fields and each subclass then reads its
 * own media data, or through unpack from a PackStream. For unpack, factUnpack reads a leading
 * number, picks the subclass, and the base and then the subclass read their fields in the order
 * pack wrote them. Two views are built on first use and cached: the edit view, driven through the
 * upload callbacks with its updates posted to the main thread, and the main view from
 * generateMainView, which getMainView reuses and forceMainView replaces. Upload listeners are held
 * weakly, and a stored request tag lets pending requests be cancelled. Hashing, equality and
 * sorting rest on the outer id, where -1 means none, and fall back to the local file and preview
 * uri.
 */
package com.alladex.app.cyrinex.models.files.attach

import actionbar.ActionBarInfoSource
import app.chats.async.DispatchLambda
import app.attachments.AttachmentView
import app.attachments.ExternalVideoAttachmentView
import app.attachments.FileAttachmentView
import app.attachments.MusicAttachmentView
import app.attachments.PictureAttachmentView
import app.attachments.VideoAttachmentView2
import app.errors.LoadException
import app.attach.HideProcessor
import app.attach.ItemActionCallback
import upload.UploadListener
import app.chat.callbacks.ListCompiler
import app.filepage.AttachmentItem
import app.upload.RequestParams
import creator.ModelCreator
import app.media.PlaylistPlayer as PlaybackTask
import preview.PreviewTokenStore
import app.chat.async.BaseApiTask
import app.dispatch.ActionDispatcher as BaseDataTask
import app.attach.AppUtils
import app.attach.ListItem
import app.attach.ListenerRegistry
import app.attach.PackStream
import app.chat.attach.ChatPictureView
import app.chat.attach.FileAttachView
import app.chat.attach.MusicPlayerView
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.files.DownloadBoxModel
import com.alladex.app.cyrinex.models.files.ExternalVideoModel
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import com.alladex.app.cyrinex.views.files.VideoAttachmentView
import org.json.JSONException
import org.json.JSONObject
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Base attachment model; subclasses override constructEditView, generateMainView, the serial and
 * upload numbers, and extend pack, unpack and setAttributes by calling super first and then
 * handling their own fields.
 */
open class AttachModel : BaseModel {
    /**
     * Filled from the "filename" key; setAttributes reads "name" only when "filename" is absent,
     * and getName falls back to uploadName when this is empty.
     */
    @Cacheable
    @JsonField(json = "filename")
    var mName: String? = null
    /**
     * Outer id, exposed through getOuterId; init sets it to -1, which compareTo, equals and
     * hashCode treat as "no id", and setAttributes overwrites it from "nid" when that key is
     * present.
     */
    @JsonField(json = "id")
    private var mId: Int = 0
    /**
     * Within this class only setUploaded sets this true, and it does so before the posted view
     * update has run.
     */
    @JsonField
    var isLoaded: Boolean = false
        private set
    /**
     * Set true by onStartUpload and false by onUploadFail; its setter is public, so callers can
     * change it as well.
     */
    @JsonField
    var isLoading: Boolean = false
    @JsonField(json = "link")
    private var mLink: String? = null
    /**
     * Default is 1.0 after init; the external video and video subclasses ignore it because they
     * override ratio.
     */
    @JsonField(json = "ratio")
    open var mRatio: Double = 0.0
    @JsonField(json = "dirId")
    var dirId: Int = 0
    /**
     * тип вложения
     */
    @JsonField(json = "type")
    private var mType: Int = 0
    @JsonField(json = "fileext")
    var ext: String? = null
    @JsonField(json = "weight")
    var weight: String? = null
    @JsonField(json = "URL")
    var URL: String? = null
    @JsonField(json = "hidden")
    var hidden: Boolean = false

    /**
     * Held weakly so a cached model does not keep a screen alive; getContext resolves a fallback
     * when the reference is empty or has been cleared.
     */
    private var mContext: WeakReference<Context> = WeakReference(null)

    /**
     * Cached display view: getMainView builds it once, forceMainView replaces it, clear drops it,
     * and setListCompiler in the picture and video subclasses updates it in place.
     */
    var mMainView: View? = null
    /**
     * Set only by onUploadFail, and never reset by this class.
     */
    var isLoadError = false
        private set
    /**
     * Local file being uploaded; the parcel carries it as a path string, and setting a non-null
     * file forces the edit view into existence.
     */
    private var mLoadFile: File? = null
    /**
     * Receives the edit view when removeEditView or onError asks for it to be taken away; with no
     * listener, those calls do nothing more.
     */
    private var mOnRemoveEditViewListener: ((AttachmentView) -> Unit)? = null

    /**
     * Built on demand by getEditView; inheriteEditView can make two models share the same
     * instance.
     */
    private var mEditView: AttachmentView? = null
    /**
     * Weak references keep listeners from being held alive by the model; every walk over the queue
     * drops entries whose referent is gone, and the concurrent queue allows that walk while other
     * threads add.
     */
    private val mUploadListeners = ConcurrentLinkedQueue<WeakReference<UploadListener>>()
    var mPreviewUri: Uri? = null
    /**
     * Request tag that ApiRequest.cancelRequests uses; while it is null, removeEditView and
     * cancelUpload cancel nothing.
     */
    private var mLoadingTag: String? = null

    /**
     * uploadName is the name that getName returns while mName is null or empty.
     */
    var uploadUri: Uri? = null
    var uploadName: String? = null
    /**
     * When true, the music play button dispatches an event instead of building a playlist.
     */
    var mExternalPlaylist: Boolean = false

    /**
     * Filled from the "listParams" object in setAttributes; the picture and video subclasses copy
     * it into their inner models.
     */
    var mListParams: RequestParams? = null

    // The getters and setters below under the property names their callers use.
    val type: Int
        /**
         * JvmName is needed because a plain property getter would compile to getType(), which
         * clashes with the explicit method of the same JVM signature; the other renamed accessors
         * below avoid the same clash.
         */
        @JvmName("typeValue") get() = getType()
    var loadFile: File?
        @JvmName("loadFileValue") get() = getLoadFile()
        /**
         * The setter goes through setLoadFile so that assigning a file also creates the edit view.
         */
        @JvmName("assignLoadFile") set(value) {
            setLoadFile(value)
        }
    var previewUri: Uri?
        @JvmName("previewUriValue") get() = getPreviewUri()
        /**
         * The setter goes through setPreviewUri so that a changed uri refreshes the edit view.
         */
        @JvmName("assignPreviewUri") set(value) {
            setPreviewUri(value)
        }

    /**
     * Optional; pack writes a presence flag before it, and unpack reads that flag to decide
     * whether to read the box.
     */
    @JsonField(json = "downloadBox")
    var downloadBox: DownloadBoxModel? = null

    /**
     * Empty in the base class; the picture and video subclasses return their thumbnail or preview
     * picture link instead.
     */
    open val previewUrl: String = ""

    /**
     * No-argument form, used by factUnpack and the subclasses before unpack fills the fields.
     */
    constructor()

    constructor(attributes: JSONObject) : super(attributes)

    /**
     * The number handed to super.pack; factUnpack maps 6, 7, 25 and 82 to the music, picture,
     * video and external video subclasses, and any other number, 5 included, to FileAttachModel.
     */
    open val serialConstructor: Int
        get() = 5

    /**
     * -1 after init, which compareTo treats as "unsorted" and handles by outer id.
     */
    @JsonField(json = "sort_value")
    private var sortValue: Double = 0.0
    override fun getSortValue(): Double = sortValue
    override fun setSortValue(value: Double) { sortValue = value }

    /**
     * outerId is backed by mId, so the "id" and "nid" JSON keys and the packed id all land here.
     */
    override fun getOuterId(): Int
        = mId
    override fun setOuterId(value: Int) {
            mId = value
        }

    /**
     * The base returns mRatio; the external video and video subclasses override it with a fixed
     * 16/9.
     */
    open val ratio: Double
        get() = mRatio

    open fun getFileURL(): String? {
        return URL
    }

    /**
     * Orders by sortValue, highest first: with this at 2.0 and another at 5.0, 5.0.compareTo(2.0)
     * returns 1, so this sorts after. When either value is -1 the outer ids decide instead, again
     * larger first.
     */
    @Throws(ClassCastException::class)
    override fun compareTo(another: SortedModel?): Int {
        // A null argument sorts after this model.
        if (another == null)
            return -1
        if (sortValue == -1.0 || another.sortValue == -1.0) {
            if (another !is AttachModel)
                return -1
            // && binds tighter than ||, so ids are compared when both ids are set or when the
            // hashes differ; with this id 3 and the other id 7, the result is 1 and this sorts
            // after.
            if (outerId != -1 && another.outerId != -1 || another.hashCode() != hashCode()) {
                if (another.outerId == outerId)
                    return 0
                return if (another.outerId >= outerId) 1 else -1
            }
            return 0
        }
        // The arguments are swapped relative to the usual order, which is what puts larger sort
        // values first.
        return another.sortValue.compareTo(sortValue)
    }

    /**
     * Never returns null; SpacesChatsApp.resolveContext supplies a context when the weak reference
     * holds nothing.
     */
    fun getContext(): Context {
        return SpacesChatsApp.resolveContext(mContext.get())
    }

    fun setContext(context: Context?) {
        this.mContext = WeakReference(context)
    }

    /** The context and the edit view, read and set as properties by the attachments container. */
    var context: Context?
        @JvmName("contextValue") get() = getContext()
        @JvmName("setContextValue") set(value) = setContext(value)

    val editView: AttachmentView
        /**
         * getEditView always returns a view, building one if needed, so the !! only narrows the
         * type.
         */
        @JvmName("editViewValue") get() = getEditView()!!

    private val link: String?
        get() = mLink

    /**
     * Игнорируется внутренний id
     */
    override fun areContentsTheSame(o: Any): Boolean {
        // Compares outer id, type, hidden and link, where the links match when both are null or
        // equal; name, ratio, local file and preview uri are left out.
        if (o !is AttachModel)
            return false
        return o.outerId == outerId &&
                o.getType() == getType() &&
                o.hidden == hidden && (
                o.link == null && link == null ||
                        link != null && link == o.link)
    }

    /**
     * Open, but none of the subclasses here override it; they change only serialConstructor and
     * uploadType.
     */
    open fun getType(): Int {
        return mType
    }

    /**
     * Returns this so that calls can be chained after construction.
     */
    fun setType(type: Int): AttachModel {
        this.mType = type
        return this
    }

    /**
     * Maps the server's type strings to numbers: "VIDEO" becomes 25, which factUnpack also maps to
     * VideoAttachModel; null or an unknown string becomes TYPE_NO_ATTACH (9).
     */
    fun setType(type: String?): AttachModel {
        setType(when (type) {
            TYPE_S_FILE -> 5
            TYPE_S_MUSIC -> 6
            TYPE_S_VIDEO -> 25
            TYPE_S_PICTURE -> 7
            else -> TYPE_NO_ATTACH
        })
        return this
    }

    /**
     * Factory hook used only by getEditView; subclasses return their own attachment view types.
     */
    open fun constructEditView(): AttachmentView {
        return AttachmentView(getContext())
    }

    /**
     * Builds the view at most once, but rebinds it to this model on every call, so a view taken
     * over through inheriteEditView points at this model the next time it is fetched.
     */
    fun getEditView(): AttachmentView? {
        if (mEditView == null)
            mEditView = constructEditView()
        mEditView!!.setModel(this)
        return mEditView!!
    }

    /**
     * Builds the long-press actions: the download item is always first, and picture and video
     * attachments get a second item whose click handler depends on hidden at the time the list is
     * built.
     */
    fun getItemActions(hideProcessor: HideProcessor): List<ListItem> {
        val list = ArrayList<ListItem>()
        val item = ListItem()
        item.title = SpacesChatsApp.getString(2132017555)
        item.icon = 2131231101
        item.color = 2131100608
        // The lambda captures this model and the processor, and runs only when the item is tapped.
        item.onClick = {
            BaseDataTask.setDownloadBox(getType(), DispatchLambda(this, 18, hideProcessor))
        }
        list.add(item)
        // скрытие доступно только для картинок и видео
        if (this is PictureAttachModel || this is VideoAttachModel) {
            val hideItem: ListItem
            val onClick: () -> Unit
            // The item is built from hidden as it stands now; rebuild the list after the flag
            // changes to get the other item.
            if (hidden) {
                hideItem = ListItem()
                hideItem.title = SpacesChatsApp.getString(2132018119)
                hideItem.icon = 2131231121
                hideItem.color = 2131099880
                onClick = {
                    BaseApiTask.deleteItem(getType(), outerId, ItemActionCallback(this, hideProcessor, 1))
                }
            } else {
                hideItem = ListItem()
                hideItem.title = SpacesChatsApp.getString(2132017816)
                hideItem.icon = 2131231177
                hideItem.color = 2131099880
                onClick = {
                    BaseApiTask.restoreItem(getType(), outerId, ItemActionCallback(this, hideProcessor, 2))
                }
            }
            hideItem.onClick = onClick
            list.add(hideItem)
        }
        return list
    }

    /**
     * The edit view is fetched, and built if absent, on the caller's thread before the update is
     * posted; isLoading changes at once.
     */
    fun onStartUpload() {
        isLoading = true
        val editView = getEditView()!!
        SpacesChatsApp.postToMainThread { editView.onStartUpload() }
    }

    /**
     * Passes cur and total straight to the edit view on the main thread; the listeners are not
     * told about it here.
     */
    fun setProgress(cur: Int, total: Int) {
        val editView = getEditView()!!
        SpacesChatsApp.postToMainThread { editView.setUploadProgress(cur, total) }
    }

    /**
     * Cancels any pending request under the stored tag first, then hands the view to the removal
     * listener.
     */
    fun removeEditView(view: AttachmentView) {
        val mLoadingTag = this.mLoadingTag
        if (mLoadingTag != null) {
            ApiRequest.cancelRequests(mLoadingTag)
        }
        val listener = mOnRemoveEditViewListener
        if (listener != null)
            listener.invoke(view)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnRemoveEditViewListener(mOnRemoveEditViewListener: (AttachmentView) -> Unit) {
        this.mOnRemoveEditViewListener = mOnRemoveEditViewListener
    }

    /**
     * Drops the cached view references only; it does not detach the main view from its parent, so
     * call unparentMainView first if that is needed.
     */
    fun clear() {
        mEditView = null
        mMainView = null
    }

    /**
     * Does nothing when no main view has been built.
     */
    fun unparentMainView() {
        val mainView = mMainView
        if (mainView != null)
            AppUtils.removeFromParent(mainView)
    }

    /**
     * Unlike onStartUpload, this does not build an edit view; it updates an existing one on the
     * main thread, then notifies the listeners at once on the calling thread.
     */
    fun onUploadFail(e: LoadException) {
        isLoading = false
        isLoadError = true
        val editView = mEditView
        if (editView != null)
            SpacesChatsApp.postToMainThread { editView.onUploadFailed(e) }
        fireOnFailed(e)
    }

    /**
     * Asks the removal listener to take the edit view away, but cancels no request, unlike
     * removeEditView; it does nothing when the view was never built or no listener is set.
     */
    fun onError() {
        val editView = mEditView
        if (editView != null) {
            val listener = mOnRemoveEditViewListener
            if (listener != null)
                listener.invoke(editView)
        }
    }

    /**
     * Adds a listener once by identity, so registering the same object twice leaves one entry;
     * cleared references found along the way are removed.
     */
    fun addUploadListener(onUploadedListener: UploadListener) {
        val iter = mUploadListeners.iterator()
        while (iter.hasNext()) {
            val obj = iter.next().get()
            if (obj == null)
                iter.remove()
            else if (onUploadedListener === obj)
                return
        }
        mUploadListeners.add(WeakReference(onUploadedListener))
    }

    /**
     * Calls onError on each live listener in the order they were added, removing cleared
     * references as it goes.
     */
    fun fireOnFailed(e: Exception) {
        val iter = mUploadListeners.iterator()
        while (iter.hasNext()) {
            val obj = iter.next().get()
            if (obj == null)
                iter.remove()
            else
                obj.onError(e)
        }
    }

    fun fireOnProgress(current: Int, total: Int) {
        val iter = mUploadListeners.iterator()
        while (iter.hasNext()) {
            val obj = iter.next().get()
            if (obj == null)
                iter.remove()
        }
    }

    /**
     * isLoaded becomes true right away on the calling thread, before the posted view update runs.
     */
    fun setUploaded() {
        val editView = getEditView()!!
        SpacesChatsApp.postToMainThread { editView.onUploaded(true) }
        isLoaded = true
    }

    fun getLoadFile(): File? {
        return mLoadFile
    }

    /**
     * A non-null file makes the edit view exist; null clears the file without touching the view.
     */
    fun setLoadFile(mLoadFile: File?) {
        this.mLoadFile = mLoadFile
        if (mLoadFile == null)
            return
        getEditView()
    }

    /**
     * Store the tag before the request is made, so that removeEditView and cancelUpload can cancel
     * it.
     */
    fun setLoadingTag(tag: String?) {
        mLoadingTag = tag
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): AttachModel {
        return super.clone() as AttachModel
    }

    /**
     * Cancels only the network requests; isLoading, isLoadError and the edit view are left as they
     * are.
     */
    fun cancelUpload() {
        val mLoadingTag = this.mLoadingTag
        if (mLoadingTag != null) {
            ApiRequest.cancelRequests(mLoadingTag)
        }
    }

    /**
     * Always builds a fresh main view, through forceMainView.
     */
    override fun display(context: Context): View {
        return forceMainView(context)
    }

    /**
     * The old view is taken out of its parent before it is replaced, so it does not stay in a
     * layout after being superseded; a null context keeps the stored one.
     */
    fun forceMainView(context: Context?): View {
        if (context != null)
            this.mContext = WeakReference(context)
        val mainView = mMainView
        if (mainView != null) {
            AppUtils.removeFromParent(mainView)
        }
        val view = generateMainView()
        mMainView = view
        return view
    }

    /**
     * Reuses the cached view without detaching it; Android's addView throws if a child still has a
     * parent, so detach it before adding it elsewhere.
     */
    fun getMainView(context: Context?): View {
        if (context != null)
            this.mContext = WeakReference(context)
        if (mMainView == null)
            mMainView = generateMainView()
        return mMainView!!
    }

    /**
     * Default main view is an empty View; each subclass supplies the real one.
     */
    open fun generateMainView(): View {
        return View(getContext())
    }

    /**
     * setPreviewUri refreshes the edit view when the uri is new; the result of setRatio, which is
     * this model, is not needed here.
     */
    fun fillFromFilePick(pick: FilePickModel) {
        setPreviewUri(pick.previewUri)
        setRatio(pick.ratio)
        mName = pick.getName()
        ext = pick.ext
        weight = pick.weight
    }

    /**
     * The constructor argument is ignored: serialConstructor of the runtime class is passed up.
     * Field order must match unpack exactly, and subclasses append their own fields after these.
     */
    override fun pack(stream: PackStream, constructor: Int): AttachModel {
        super.pack(stream, serialConstructor)
        stream.writeInt(mId)
        stream.writeString(mLink)
        stream.writeDouble(mRatio)
        stream.writeInt(dirId)
        stream.writeInt(mType)
        stream.writeString(mName)
        stream.writeString(ext)
        stream.writeString(weight)
        stream.writeString(URL)
        stream.writeBoolean(hidden)
        // The presence flag lets unpack know whether a box follows.
        if (downloadBox != null) {
            stream.writeBoolean(true)
            downloadBox!!.pack(stream)
        } else
            stream.writeBoolean(false)
        return this
    }

    /**
     * Reads the fields in the same order pack wrote them; the subclass reads its own fields only
     * after this returns.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): AttachModel {
        super.unpack(stream, readConstructor, exception)
        mId = stream.readInt(true)
        mLink = stream.readString(true)
        mRatio = stream.readDouble(true)
        dirId = stream.readInt(true)
        mType = stream.readInt(true)
        mName = stream.readString(true)
        ext = stream.readString(true)
        weight = stream.readString(true)
        URL = stream.readString(true)
        hidden = stream.readBoolean(true)
        // Reads the presence flag written by pack; a false flag leaves downloadBox as it was.
        if (stream.readBoolean(true))
            downloadBox = DownloadBoxModel().unpack(stream, true, exception)
        return this
    }

    /**
     * Используемые теги:
     *
     *
     * [nid] - id вложенного элемента
     *
     *
     * [listParams] > {x0: ..., ...}
     *
     * @param json
     * @return текущий объект
     */
    override fun setAttributes(json: JSONObject): AttachModel {
        super.setAttributes(json)
        // A JSONException stops the remaining steps but is swallowed, so the fields set before it
        // keep their values and this model is still returned.
        try {
            // "filename" is already mapped to mName through JsonField, so "name" is used only when
            // "filename" is absent.
            if (json.has("name") && !json.has("filename"))
                this.mName = json.getString("name")
            // nid is outerId
            if (json.has("nid"))
                mId = json.getInt("nid")
            // Only the value 1 counts as hidden: 1 gives true, while 0, any other number or a
            // missing key gives false.
            hidden = json.optInt("hidden", 0) == 1
            // Each key becomes a request parameter with its value read as a string; an earlier
            // mListParams is replaced, not merged.
            if (json.has("listParams")) {
                mListParams = RequestParams()
                val `object` = json.getJSONObject("listParams")
                val iter = `object`.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    mListParams!!.add(key, `object`.getString(key))
                }
            }
        } catch (e: JSONException) {
        }

        return this
    }

    /**
     * Default values: -1 for id, dirId and sortValue mark them as unset, type 5 is the file type,
     * and strings are empty rather than null.
     */
    override fun init() {
        super.init()
        mId = -1
        mType = 5
        mLink = ""
        mRatio = 1.0
        dirId = -1
        mName = ""
        ext = ""
        weight = ""
        URL = ""
        mListParams = null
        sortValue = -1.0
        downloadBox = null
    }

    /** The name under the property name its callers read. */
    @get:JvmName("nameValue")
    val name: String
        get() = getName()

    /**
     * With mName null or empty and uploadName set, uploadName is returned; otherwise the name
     * comes from getHtml on the "mName" field.
     */
    open fun getName(): String {
        if (TextUtils.isEmpty(mName)) {
            val uploadName = this.uploadName
            if (uploadName != null)
                return uploadName
        }
        return getHtml("mName").toString()
    }

    /**
     * Shares the view object itself; getEditView then rebinds it to this model on its next call.
     */
    fun inheriteEditView(model: AttachModel) {
        this.mEditView = model.mEditView
    }

    /**
     * Type 7 with outer id 10 gives 7 * 77 = 539, then 539 * 10 = 5390. Without an id, the file
     * path hash and then the preview uri hash are multiplied in, wrapping on Int overflow. The
     * result changes when those fields change.
     */
    override fun hashCode(): Int {
        if (userHash != 0)
            return userHash
        // A non-zero userHash takes precedence over everything below.
        var hashcode = getType() * 77
        val factor: Int
        if (outerId > 0)
            factor = outerId
        else {
            val loadFile = getLoadFile()
            if (loadFile != null)
                // No file leaves the hash at type * 77.
                hashcode *= loadFile.path.hashCode()
            val previewUri = getPreviewUri()
            if (previewUri == null)
                return hashcode
            factor = previewUri.toString().hashCode()
        }
        // The preview uri hash, or the outer id, is applied last.
        return factor * hashcode
    }

    fun setRatio(ratio: Double): AttachModel {
        mRatio = ratio
        return this
    }

    /**
     * Requires the same class and equal hashCode, and the names must also match when both ids are
     * set. Two models with the same id and type but different names are unequal; with an id of -1,
     * differing names are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        if (javaClass != other.javaClass)
            return false
        val model = other as AttachModel
        // Equal hashes are required, which keeps equals consistent with hashCode.
        if (hashCode() != model.hashCode()) {
            return false
        }
        // The name check applies only when both outer ids are set, that is, not -1.
        if (!TextUtils.equals(this.getName(), model.getName())
                        && outerId != -1 && model.outerId != -1) {
            return false
        }
        return true
    }

    open fun setListParams(listParams: RequestParams) {
        mListParams = listParams
    }

    open fun setParentActionBarInfo(info: ActionBarInfoSource?) {}

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Appends the file path and preview uri after the parent's fields, writing an empty string for
     * null; readFromParcel reads them back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val loadFile = mLoadFile
        val path = if (loadFile == null) "" else loadFile.path
        dest.writeString(path)
        val previewUri = mPreviewUri
        val uri = if (previewUri != null) previewUri.toString() else ""
        dest.writeString(uri)
    }

    /**
     * Must read the two strings in the order writeToParcel wrote them.
     */
    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)

        val path = `in`.readString()
        val uri = `in`.readString()

        // An empty string leaves the current field as it is, rather than setting it to null.
        if (!TextUtils.isEmpty(path))
            this.mLoadFile = File(path!!)
        if (!TextUtils.isEmpty(uri))
            this.mPreviewUri = Uri.parse(uri!!)
    }

    /**
     * The base and the file subclass return 5, music returns 6, pictures 7, videos 25 and external
     * videos 82.
     */
    open val uploadType: Int
        get() = 5

    /**
     * Empty in the base class; subclasses return one of the URI_ constants.
     */
    open val uriPrefix: String
        get() = ""

    fun getPreviewUri(): Uri? {
        return mPreviewUri
    }

    /**
     * Only a non-null uri that differs from the current one refreshes the edit view, building it
     * if absent; null or an equal uri is just stored.
     */
    fun setPreviewUri(previewUri: Uri?) {
        if (previewUri != null && previewUri != this.mPreviewUri) {
            this.mPreviewUri = previewUri
            getEditView()!!.refreshContent()
        } else
            this.mPreviewUri = previewUri
    }

    // Whether the track plays in a playlist of its own screen, as the attachments view sets it.
    var isExternalPlaylist: Boolean
        @JvmName("externalPlaylistValue") get() = mExternalPlaylist
        @JvmName("setExternalPlaylistValue") set(value) = setExternalPlaylist(value)

    /**
     * Stores the flag that the music play button reads when it is tapped.
     */
    fun setExternalPlaylist(mExternalPlaylist: Boolean) {
        this.mExternalPlaylist = mExternalPlaylist
    }

    /**
     * External video attachment with fixed sizes: 200 by 200, a 16/9 ratio and zero counts; its
     * data lives in externalVideo.
     */
    class ExternalVideoAttachModel : AttachModel(), AttachmentItem {
        @JsonField
        var externalVideo: ExternalVideoModel? = null
            private set

        /**
         * Fixed values; the inner model is not consulted for width, height or the counts.
         */
        override val width: Int
            get() = 200

        override val serialConstructor: Int
            get() = 82

        override val descr: String
            get() = ""

        override val uploadType: Int
            get() = 82

        override val height: Int
            get() = 200

        override val ratio: Double
            get() = 16.0 / 9.0

        override val likesCnt: Int
            get() = 0

        override val commentsCnt: Int
            get() = 0

        override val isAdult: Boolean
            get() = false

        /**
         * Requires externalVideo to be set; an absent preview picture gives an empty string.
         */
        override val tileLink: String
            get() = externalVideo!!.previewPicture ?: ""

        override val uriPrefix: String
            get() = URI_VIDEO

        override fun constructEditView(): AttachmentView {
            return ExternalVideoAttachmentView(getContext())
        }

        /**
         * Builds externalVideo from the stored attributes if setAttributes or unpack did not do it
         * already.
         */
        override fun generateMainView(): View {
            if (externalVideo == null)
                externalVideo = ExternalVideoModel(attributes)
            val context = getContext()
            val ratio = ratio
            val view = VideoAttachmentView(context)
            // The 16/9 constant is set first and then overwritten by ratio, which is also 16/9
            // here, before applyRatio sizes the view.
            view.ratio = 1.7777777777777777
            view.items = ArrayList()
            view.ratio = ratio
            view.applyRatio()
            view.setExternalVideo(externalVideo)
            return view
        }

        /**
         * Appends externalVideo after the base fields with no presence flag, so it must be set
         * before pack is called.
         */
        override fun pack(stream: PackStream, constructor: Int): ExternalVideoAttachModel {
            super.pack(stream, constructor)
            externalVideo!!.pack(stream)
            return this
        }

        /**
         * Reads the external video right after the base fields, in the order pack wrote it.
         */
        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ExternalVideoAttachModel {
            super.unpack(stream, readConstructor, exception)
            externalVideo = ExternalVideoModel().unpack(stream, true, exception)
            return this
        }

        /**
         * The inner model reads the same JSON after the base fields are set.
         */
        override fun setAttributes(json: JSONObject): ExternalVideoAttachModel {
            super.setAttributes(json)
            externalVideo = ExternalVideoModel(json)
            return this
        }

        val viewsCnt: Int
            get() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    /**
     * Music attachment; its track data sits in audio, which setAttributes, unpack or
     * generateMainView fills.
     */
    class MusicAttachModel : AttachModel() {
        @JsonField
        var audio: MusicModel? = null
            private set
        /**
         * View type passed to MusicPlayerView; 2 selects a solid colour background, any other
         * value a drawable.
         */
        private var mViewType: Int = 0

        /**
         * Artist "A" and title "B" give "A - B"; a null or blank artist gives just "B"; with no
         * audio, the base name is used.
         */
        override fun getName(): String {
            val audio = this.audio
            return if (audio != null) {
                val artist = audio.artist
                val prefix = if (artist != null && !artist.isBlank())
                    "${this.audio?.artist} - "
                else
                    ""
                "$prefix${this.audio?.title}"
            } else
                super.getName()
        }

        override val serialConstructor: Int
            get() = 6

        override val uploadType: Int
            get() = 6

        override val uriPrefix: String
            get() = URI_MUSIC

        override fun constructEditView(): AttachmentView {
            val att = MusicAttachmentView(getContext())
            att.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            val progressParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            att.mProgressBar.layoutParams = progressParams

            val cancelParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            att.mOverlay.layoutParams = cancelParams
            return att
        }

        /**
         * Fills audio from the attributes if needed, links it to the new player view, and wires
         * the play button.
         */
        override fun generateMainView(): View {
            if (audio == null)
                audio = MusicModel(attributes)
            val mainView = MusicPlayerView(getContext(), mViewType)
            mainView.attachButton.setVisibility(View.VISIBLE)
            mainView.showAttachButton = true
            // The colour and drawable ids are app resources; only the choice between them depends
            // on mViewType.
            if (mViewType == 2)
                mainView.setBackground(ColorDrawable(SpacesChatsApp.getColor(2131100682)))
            else
                mainView.setBackground(2131230897)
            audio!!.setView(mainView)
            mainView.setModel(this)
            // Tapping checks mExternalPlaylist at that moment: if set, it dispatches event 26 with
            // the track; otherwise it copies audio's playlist into a new playlist, hands that to
            // the player and starts this track.
            mainView.getPlayButton().setOnClickListener {
                if (mExternalPlaylist)
                    ListenerRegistry.instance.dispatch(26, audio)
                else {
                    val player = PlaybackTask.getInstance()
                    val playlist = audio!!.playlist!!
                    val model = PlaylistModel.createPlaylist("")
                    for (track in playlist)
                        model.addTrack(track)
                    player.requestPlaylist(model)
                    PlaybackTask.getInstance().setPlayingTrackAndPlay(audio)
                }
            }
            return mainView
        }

        /**
         * Forwards the wrapper to audio; does nothing until audio exists.
         */
        fun setAttachmentsWrapper(mAttachmentsWrapper: AttachmentsWrapper) {
            val audio = this.audio
            if (audio != null)
                audio.setAttachmentsWrapper(mAttachmentsWrapper)
        }

        /**
         * Appends audio after the base fields with no presence flag, so audio must be set before
         * pack is called.
         */
        override fun pack(stream: PackStream, constructor: Int): MusicAttachModel {
            super.pack(stream, constructor)
            audio!!.pack(stream)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): MusicAttachModel {
            super.unpack(stream, readConstructor, exception)
            audio = MusicModel().unpack(stream, true, exception)
            return this
        }

        override fun setAttributes(json: JSONObject): MusicAttachModel {
            super.setAttributes(json)
            audio = MusicModel(json)
            return this
        }

        /**
         * Once super.equals holds, two models are equal when either id is -1 and their hashes
         * match; otherwise their audio objects decide, and two null audios count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (super.equals(other) && other is MusicAttachModel) {
                if ((outerId == -1 || other.outerId == -1) && hashCode() == other.hashCode())
                    return true
                if (other.audio != null || audio != null) {
                    if (other.audio != audio)
                        return false
                }
                return true
            }
            return false
        }

        /**
         * Delegates to the base so that it stays consistent with the base checks inside equals.
         */
        override fun hashCode(): Int {
            return super.hashCode()
        }

        fun setViewType(viewType: Int) {
            mViewType = viewType
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
            /**
             * A tap on a music attachment's play button (the talk rows and file pages bind it
             * here): the same as the button that generateMainView binds.
             */
            @JvmStatic
            fun onPlayButtonClick(model: MusicAttachModel, view: View) {
                // Fills audio from the attributes first, so a tap works even before a main view
                // has been built. Here the playlist is set through setPlaylist and play(audio,
                // false), not requestPlaylist and setPlayingTrackAndPlay as in generateMainView.
                if (model.audio == null)
                    model.audio = MusicModel(model.attributes)
                val audio = model.audio
                if (model.mExternalPlaylist)
                    ListenerRegistry.instance.dispatch(26, audio)
                else {
                    val player = app.media.PlaylistPlayer.getInstance()
                    val playlist = audio!!.playlist!!
                    val playlistModel = PlaylistModel.createPlaylist("")
                    for (track in playlist)
                        playlistModel.addTrack(track)
                    player.setPlaylist(playlistModel)
                    player.play(audio, false)
                }
            }
        }
    }

    /**
     * Picture attachment; picture holds the image data, and the wrapper or a list compiler decides
     * which pictures the viewer can page through.
     */
    class PictureAttachModel : AttachModel(), AttachmentItem {
        @JsonField
        var picture: PictureModel? = null
            private set
        /**
         * Shared list of attachments; generateMainView reads it to gather sibling pictures, and
         * setAttachmentsWrapper also passes it to picture.
         */
        private var mAttachmentsWrapper: AttachmentsWrapper? = null
        private var mListCompiler: ListCompiler? = null

        /**
         * Same value as tileLink: the thumbnail link, or an empty string when there is no picture
         * or thumbnail.
         */
        override val previewUrl: String
            get() = if (picture == null || picture!!.thumbLink == null)
                ""
            else
                picture!!.thumbLink as String

        override val serialConstructor: Int
            get() = 7

        override val tileLink: String
            get() = if (picture == null || picture!!.thumbLink == null)
                ""
            else
                picture!!.thumbLink as String

        override val uploadType: Int
            get() = 7

        override val uriPrefix: String
            get() = URI_PICTURES

        override val descr: String
            get() = ""

        /**
         * Width, height and the counts read 0 while picture is null.
         */
        override val height: Int
            get() = if (picture == null)
                0
            else
                picture!!.height

        override val likesCnt: Int
            get() = if (picture == null)
                0
            else
                picture!!.likesCnt

        override val commentsCnt: Int
            get() = if (picture == null)
                0
            else
                picture!!.commentsCnt

        val viewsCnt: Int
            get() = if (picture == null)
                0
            else
                picture!!.viewsCnt

        override val width: Int
            get() = if (picture == null)
                0
            else
                picture!!.width

        /**
         * Requires picture to be set, unlike the counts above.
         */
        override val isAdult: Boolean
            get() = picture!!.isAdult()

        override fun constructEditView(): AttachmentView {
            return PictureAttachmentView(getContext())
        }

        /**
         * The picture is built from the attributes if it is missing, and a local preview uri
         * becomes its link. A list compiler, if set, takes precedence over building the picture
         * list here.
         */
        override fun generateMainView(): View {
            if (picture == null) {
                picture = PictureModel(attributes)
                // Applied only when this step creates the picture; an existing picture keeps its
                // link.
                if (mPreviewUri != null)
                    picture!!.setLink(mPreviewUri.toString())
            }
            picture!!.setRatio(ratio)
            val view = ChatPictureView(getContext()!!, picture!!)
            // Copies the object type of the shared list into the view when a wrapper exists.
            val wrapper = mAttachmentsWrapper
            if (wrapper != null)
                view.objectType = wrapper.objectType
            // Without a compiler the view gets a list: this picture alone, or every picture in the
            // wrapper.
            val compiler = mListCompiler
            if (compiler != null)
                view.listCompiler = compiler
            else {
                val pictures = ArrayList<BaseModel>()
                val attachments = mAttachmentsWrapper
                if (attachments == null) {
                    pictures.add(picture!!)
                } else {
                    // i counts only picture attachments that have a picture: for a wrapper [file,
                    // picture A, picture B (this)] the list is [A, B] and the position is 1.
                    var i = 0
                    for (t in attachments.list.orEmpty()) {
                        if (t is PictureAttachModel) {
                            val m = t.picture
                            if (m != null) {
                                pictures.add(m)
                                if (this === t)
                                    view.setPositionInList(i)
                                i++
                            }
                        }
                    }
                }
                view.setList(pictures)
            }

            // The token is registered in a shared store that is created on first use with
            // PreviewTokenStore(1).
            if (!TextUtils.isEmpty(picture!!.previewToken)) {
                if (PreviewTokenStore.instance == null)
                    PreviewTokenStore.instance = PreviewTokenStore(1)
                PreviewTokenStore.instance!!.register(picture!!.previewToken!!)
            }
            return view
        }

        /**
         * Also forwards the parameters to picture when it exists; setAttributes applies them when
         * picture is created later.
         */
        override fun setListParams(listParams: RequestParams) {
            mListParams = listParams
            if (picture != null)
                picture!!.listParams = listParams
        }

        override fun setParentActionBarInfo(info: ActionBarInfoSource?) {
            if (picture != null)
                picture!!.setParentActionBarInfo(info)
        }

        fun getAttachmentsWrapper(): AttachmentsWrapper? {
            return mAttachmentsWrapper
        }

        fun setAttachmentsWrapper(attachmentsWrapper: AttachmentsWrapper?) {
            this.mAttachmentsWrapper = attachmentsWrapper
            if (picture != null)
                picture!!.setAttachmentsWrapper(attachmentsWrapper)
        }

        /**
         * Updates an already built ChatPictureView at once; otherwise the compiler is applied when
         * generateMainView runs.
         */
        fun setListCompiler(compiler: ListCompiler?) {
            mListCompiler = compiler
            val mainView = mMainView as? ChatPictureView
            if (mainView != null) {
                mainView.listCompiler = mListCompiler
            }
        }

        /**
         * Appends picture after the base fields with no presence flag, so picture must be set
         * before pack is called.
         */
        override fun pack(stream: PackStream, constructor: Int): PictureAttachModel {
            super.pack(stream, constructor)
            picture!!.pack(stream)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): PictureAttachModel {
            super.unpack(stream, readConstructor, exception)
            picture = PictureModel().unpack(stream, true, exception)

            return this
        }

        /**
         * Edits the caller's JSON in place before PictureModel reads it: preview values are copied
         * into fullLink and showLink, id into nid and dirId into dir_id. A missing "preview"
         * object throws at once, and all four copies are skipped.
         */
        override fun setAttributes(json: JSONObject): PictureAttachModel {
            super.setAttributes(json)
            try {
                val preview = json.getJSONObject("preview")
                if (preview.has("URL") && !json.has("fullLink"))
                    json.put("fullLink", preview["URL"])
                if (preview.has("showLink") && !json.has("showLink"))
                    json.put("showLink", preview["showLink"])
                // The base setAttributes has already run, so this nid is seen only by
                // PictureModel.
                json.put("nid", json.getInt("id"))
                json.put("dir_id", json.getInt("dirId"))
            } catch (e: JSONException) {
            }

            picture = PictureModel(json)
            // mListParams was set by the base setAttributes call above, so parameters from the
            // same JSON reach the picture.
            if (mListParams != null)
                picture!!.listParams = mListParams!!
            if (mPreviewUri != null)
                picture!!.setLink(mPreviewUri.toString())

            return this
        }

        /**
         * Beyond the base fields, the thumbnail links must also match.
         */
        override fun areContentsTheSame(o: Any): Boolean {
            if (!super.areContentsTheSame(o))
                return false
            return TextUtils.equals((o as PictureAttachModel).picture?.thumbLink, picture?.thumbLink)
        }

        /**
         * After super.equals, two models with equal hashes where either id is -1 match; otherwise
         * the pictures must both be null or be equal.
         */
        override fun equals(other: Any?): Boolean {
            if (super.equals(other) && other is PictureAttachModel) {
                if ((outerId == -1 || other.outerId == -1) && hashCode() == other.hashCode())
                    return true
                val otherPicture = other.picture
                return otherPicture == null && picture == null || otherPicture == picture
            }
            return false
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    /**
     * Generic file attachment, with an optional icon and an optional preview picture.
     */
    class FileAttachModel : AttachModel() {
        /**
         * Set only when the JSON has a "preview" object, or when the packed data carries one.
         */
        private var mPicture: PreviewPictureModel? = null
        @JsonField(json = "icon")
        var icon: String? = null

        override val serialConstructor: Int
            get() = 5

        override val uploadType: Int
            get() = 5

        override val uriPrefix: String
            get() = URI_FILES

        override fun constructEditView(): AttachmentView {
            val att = FileAttachmentView(getContext())
            att.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            val progressParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            att.mProgressBar.layoutParams = progressParams

            val cancelParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            att.mOverlay.layoutParams = cancelParams
            return att
        }

        /**
         * Writes the icon, then a presence flag followed by the preview picture when there is one.
         */
        override fun pack(stream: PackStream, constructor: Int): FileAttachModel {
            super.pack(stream, constructor)
            stream.writeString(icon)
            if (mPicture != null) {
                stream.writeBoolean(true)
                mPicture!!.pack(stream)
            } else
                stream.writeBoolean(false)
            return this
        }

        /**
         * Reads the icon and the flag in pack's order, passing the caller's exception flag through
         * to the stream reads.
         */
        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): FileAttachModel {
            super.unpack(stream, readConstructor, exception)

            icon = stream.readString(exception)
            if (stream.readBoolean(exception)) {
                mPicture = PreviewPictureModel().unpack(stream, true, exception)
            }
            return this
        }

        /**
         * Edits the caller's JSON in place: the preview "URL" overwrites any fullLink already
         * there, and then the whole JSON is passed to the preview model.
         */
        override fun setAttributes(json: JSONObject): FileAttachModel {
            super.setAttributes(json)
            try {
                // A null "preview", or one that is not an object, leaves mPicture as it was.
                if (json.has("preview") && !json.isNull("preview") && json.get("preview") is JSONObject) {
                    val preview = json.getJSONObject("preview")
                    if (preview.has("URL")) {
                        json.put("fullLink", preview["URL"])
                    }
                    val pi = PreviewPictureModel()
                    pi.setAttributes(json)
                    mPicture = pi
                }
            } catch (e: JSONException) {
            }

            return this
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (super.equals(other) && other is FileAttachModel) {
                if ((outerId == -1 || other.outerId == -1) && hashCode() == other.hashCode())
                    return true

                if (other.mPicture != null || mPicture != null) {
                    if (other.mPicture != mPicture)
                        return false
                }
                return true
            } else
                return false
        }

        /**
         * A new FileAttachView bound to this model; unlike the other subclasses, it builds no
         * inner model here.
         */
        override fun generateMainView(): View {
            val v = FileAttachView(SpacesChatsApp.resolveContext(getContext()))
            v.setBackground(2131230897)
            v.setModel(this)
            return v
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    /**
     * Video attachment; video holds the clip data, and the attachments wrapper or a list compiler
     * decides which videos the player can page through.
     */
    class VideoAttachModel : AttachModel(), AttachmentItem {
        @JsonField
        var video: VideoModel? = null
            private set
        /**
         * Shared list of attachments, read by generateMainView to gather the videos in it.
         */
        var attachmentsWrapper: AttachmentsWrapper? = null
        private var mListCompiler: ListCompiler? = null

        override val previewUrl: String
            get() = if (video == null || video!!.previewPicture == null)
                ""
            else
                video!!.previewPicture!!

        override val ratio: Double
            get() = 16.0 / 9.0

        override val serialConstructor: Int
            get() = 25

        override val descr: String
            get() = if (video == null || video!!.descr == null)
                ""
            else
                video!!.descr as String

        override val tileLink: String
            get() = if (video == null || video!!.previewPicture == null)
                ""
            else
                video!!.previewPicture!!

        override val uriPrefix: String
            get() = URI_VIDEO

        override val uploadType: Int
            get() = 25

        /**
         * A video with width 0 reports 16 and one with height 0 reports 9, so the size stays 16/9.
         */
        override val width: Int
            get() {
                val video = this.video
                return if (video != null && video.width == 0)
                    16
                else
                    this.video!!.width
            }

        override val height: Int
            get() {
                val video = this.video
                return if (video != null && video.height == 0)
                    9
                else
                    this.video!!.height
            }

        val viewsCnt: Int
            get() = if (video == null)
                0
            else
                video!!.viewsCnt
        override val likesCnt: Int
            get() = if (video == null)
                0
            else
                video!!.likesCnt
        override val commentsCnt: Int
            get() = if (video == null)
                0
            else
                video!!.commentsCnt
        override val isAdult: Boolean
            get() {
                val video = this.video
                return video != null && video.isAdult
            }

        override fun constructEditView(): AttachmentView {
            return VideoAttachmentView2(getContext())
        }

        /**
         * Builds video from the attributes if it is missing, passing on the list parameters and
         * the local preview uri, then sizes the view and gives it a list.
         */
        override fun generateMainView(): View {
            if (video == null) {
                val model = VideoModel().setAttributes(attributes)
                video = model
                model!!.setListParams(mListParams)

                if (mPreviewUri != null) {
                    video!!.setPreviewTinyPicture(mPreviewUri.toString())
                }
            }
            // A 1280 by 720 video gives 1280 / 720 = 1.777…; a width or height of 0 falls back to
            // the fixed 16/9.
            val ratio: Double
            if (video!!.width > 0 && video!!.height > 0)
                ratio = video!!.width.toDouble() / video!!.height
            else
                ratio = this.ratio
            val context = getContext()
            val current = video!!
            val view = VideoAttachmentView(context)
            view.ratio = 1.7777777777777777
            view.items = ArrayList()
            view.ratio = ratio
            view.applyRatio()
            view.setVideo(current)
            if (!TextUtils.isEmpty(video!!.previewToken)) {
                if (PreviewTokenStore.instance == null)
                    PreviewTokenStore.instance = PreviewTokenStore(1)
                PreviewTokenStore.instance!!.register(video!!.previewToken!!)
            }
            // A list compiler takes precedence; otherwise the list is this video alone, or every
            // video in the wrapper.
            val compiler = mListCompiler
            if (compiler != null)
                view.setListCompiler(compiler)
            else {
                val list = ArrayList<VideoModel>()
                val wrapper = attachmentsWrapper
                if (wrapper == null)
                    list.add(video!!)
                else {
                    // count covers every video attachment in the wrapper, so with [video A,
                    // picture, video B (this)] the position is 1.
                    var count = 0
                    for (t in wrapper.list.orEmpty()) {
                        if (t is VideoAttachModel) {
                            list.add(t.video!!)
                            if (this === t)
                                view.setPositionInList(count)
                            count++
                        }
                    }
                }
                view.setList(list)
            }
            return view
        }

        /**
         * Updates an already built VideoAttachmentView at once; otherwise the compiler is applied
         * when generateMainView runs.
         */
        fun setListCompiler(compiler: ListCompiler) {
            mListCompiler = compiler
            val view = mMainView as? VideoAttachmentView
            view?.setListCompiler(mListCompiler)
        }

        override fun setListParams(listParams: RequestParams) {
            mListParams = listParams
            val video = this.video
            if (video != null)
                video.setListParams(mListParams)
        }

        /**
         * Requires video to be set.
         */
        override fun setParentActionBarInfo(info: ActionBarInfoSource?) {
            video!!.setParentActionBarInfo(info)
        }

        /**
         * Unlike the picture subclass, a presence flag precedes the video, so packing works with
         * no video set.
         */
        override fun pack(stream: PackStream, constructor: Int): VideoAttachModel {
            super.pack(stream, constructor)
            if (video == null)
                stream.writeBoolean(false)
            else {
                stream.writeBoolean(true)
                video!!.pack(stream)
            }
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): VideoAttachModel {
            super.unpack(stream, readConstructor, exception)
            if (stream.readBoolean(exception))
                video = VideoModel().unpack(stream, true, exception)
            return this
        }

        /**
         * The inner model reads the same JSON; the list parameters come from the base
         * setAttributes call, and the local preview uri becomes its tiny preview picture.
         */
        override fun setAttributes(json: JSONObject): VideoAttachModel {
            super.setAttributes(json)
            val model = VideoModel().setAttributes(json)
            video = model
            model!!.setListParams(mListParams)

            if (mPreviewUri != null) {
                video!!.setPreviewTinyPicture(mPreviewUri.toString())
            }
            return this
        }

        /**
         * Beyond the base fields, the tiny preview pictures must also match.
         */
        override fun areContentsTheSame(o: Any): Boolean {
            if (!super.areContentsTheSame(o))
                return false
            return TextUtils.equals((o as VideoAttachModel).video?.previewTinyPicture, video?.previewTinyPicture)
        }

        /**
         * After super.equals, equal hashes with either id at -1 match; otherwise both videos must
         * be present and equal, or both absent.
         */
        override fun equals(other: Any?): Boolean {
            if (super.equals(other) && other is VideoAttachModel) {
                if ((outerId == -1 || other.outerId == -1) && hashCode() == other.hashCode())
                    return true
                if (other.video != null || video != null)
                    if (other.video == null || video == null || other.video != video)
                        return false
            } else
                return false
            return true
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    /**
     * Type strings, serial numbers and uri prefixes shared by all attachment kinds.
     */
    companion object {
        /**
         * Returned by setType(String) for a null or unknown type string.
         */
        private const val TYPE_NO_ATTACH = 9

        private const val TYPE_S_FILE = "FILE"
        private const val TYPE_S_MUSIC = "MUSIC"
        private const val TYPE_S_PICTURE = "PICTURE"
        private const val TYPE_S_VIDEO = "VIDEO"

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * Returned by uriPrefix in the subclasses: the external video and video subclasses both
         * use URI_VIDEO.
         */
        const val URI_FILES = "files"
        const val URI_MUSIC = "music"
        const val URI_PICTURES = "pictures"
        const val URI_VIDEO = "video"

        /**
         * Создаёт вложение нужного типа по номеру конструктора из потока
         */
        @JvmStatic
        fun factUnpack(stream: PackStream, exception: Boolean): BaseModel {
            // The leading number selects the subclass: 25 gives VideoAttachModel, while 5 or any
            // unknown number gives FileAttachModel. unpack is then called with readConstructor
            // false because the number has already been read.
            val model: AttachModel = when (stream.readInt(exception)) {
                6 -> MusicAttachModel()
                7 -> PictureAttachModel()
                25 -> VideoAttachModel()
                82 -> ExternalVideoAttachModel()
                else -> FileAttachModel()
            }
            return model.unpack(stream, false, exception)
        }

        /** factUnpack under the name the message models call, typed as the attachment it is. */
        @JvmStatic
        fun readModel(stream: PackStream, exception: Boolean): AttachModel = factUnpack(stream, exception) as AttachModel
    }
}
