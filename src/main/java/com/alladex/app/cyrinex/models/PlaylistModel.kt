/*
 * Models a list of music tracks and drives playback through a shared audio service. The first play
 * binds to a service class picked by SDK level and hands it the track and list through a shared
 * connection; later plays reach the service through a weak reference. For api playlists, tracks
 * load page by page from an endpoint built from PlaylistOptionsModel, and shuffling keeps the
 * earlier order so it can be restored. The bound flag, service reference and connection live in
 * the companion object, so all PlaylistModel instances share one binding.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import callbacks.CompletionCallback
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.services.AudioServiceLT30
import app.chat.callbacks.ResponseCallback
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Random
import org.json.JSONException
import org.json.JSONObject
import creator.ModelCreator
import app.media.PlaylistAdvanceTask as PlayerTask
import app.media.PlaylistPlayer
import app.upload.RequestParams
import playback.PlaybackService
import support.ErrorBehavior
import app.models.util.PlaylistServiceConnection
import app.mail.dialog.MultiActionTask

class PlaylistModel : BaseModel {
    @JsonField(json = "uniqId")
    private var outerId = 0

    @JvmField
    @JsonField(json = "type")
    var mType: String? = null

    @JsonField(json = "options")
    var options: PlaylistOptionsModel? = null

    @JsonField(json = "playlist")
    private var mList: String? = null

    /**
     * The current play order; shuffle reorders this list in place, while naturalTracks holds a
     * copy of the earlier order until restoreNatural.
     */
    var tracks: ArrayList<MusicTrackModel> = ArrayList()

    @JvmField
    var naturalTracks: ArrayList<MusicTrackModel>? = null
    /**
     * Stays empty unless set through createPlaylist.
     */
    var pageId: String = ""
    var isShuffled = false

    /**
     * Once set, shuffle works on the tracks already held instead of loading more first, and
     * countForAdapter drops its extra slot.
     */
    @JvmField
    var noMoreTracks = false

    constructor() : super() {}

    constructor(attributes: JSONObject) : super(attributes) {}

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }


    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId =  outerId
    }


    fun getTrack(position: Int): MusicTrackModel? {
        // Returns null for any position outside 0 until size, such as -1 or size itself, instead
        // of throwing.
        return if (tracks.size > position && position >= 0) tracks[position] else null
    }

    fun getCount(): Int {
        return tracks.size
    }

    val countForAdapter: Int
        get() = getCount() + (if (!noMoreTracks) 1 else 0)

    fun playTrack(position: Int, invisible: Boolean = false) {
        val track = getTrack(position)
        if (track == null) return

        // Tracks in state 0 or 1 are not started again here; pause acts only on those same two
        // states.
        if (track.getState() == 0
            || track.getState() == 1
        ) return

        // Before binding, the track, the invisible flag and the list are stored on the shared
        // connection, and below API 30 AudioServiceLT30 is bound instead of AudioService.
        // mAudioBound becomes true only when bindService reports success.
        if (!mAudioBound) {
            mConnection.currentTrack = track
            mConnection.playWhenReady = invisible
            mConnection.mTracks = tracks
            val playIntent = Intent(
                SpacesChatsApp.appContext!!,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) AudioServiceLT30::class.java
                else AudioService::class.java
            )
            if (SpacesChatsApp.appContext!!.bindService(
                    playIntent,
                    mConnection,
                    Context.BIND_AUTO_CREATE
                )
            ) mAudioBound = true
        } else {
            // Once bound, these calls do nothing if the weak reference has been cleared, but the
            // track is still shown below.
            serviceRef.get()?.setTracks(tracks)
            serviceRef.get()?.play(track, invisible)
        }
        track.show()
    }

    fun isPlaying(trackModel: MusicTrackModel?): Boolean {
        val service = serviceRef.get()
        // Throws on a null trackModel while a service is referenced; with no service the answer is
        // false.
        if (service != null) return service.isPlaying(trackModel!!)
        return false
    }

    fun pause(trackModel: MusicTrackModel) {
        // Pauses only tracks in state 0 or 1, and only while bound and the service reference is
        // still live.
        if (trackModel.getState() != 1 && trackModel.getState() != 0) return
        if (mAudioBound) {
            val service = serviceRef.get()
            if (service != null) service.pause(trackModel, false)
        }
    }

    fun setPosition(trackModel: MusicTrackModel?, progress: Int) {
        val service = serviceRef.get()
        // Does nothing when no service is referenced.
        if (service != null) {
            service.seekTo(trackModel!!, progress)
        }
    }

    fun noMoreTracks(): Boolean {
        return noMoreTracks
    }

    fun addTrack(track: MusicTrackModel) {
        tracks.add(track)
    }

    fun addTrack(position: Int, track: MusicTrackModel) {
        tracks.add(position, track)
    }

    fun trackPosition(trackModel: MusicTrackModel?): Int {
        // Gives -1 when the track is null or not in the list.
        return tracks.indexOf(trackModel)
    }

    fun shuffle() {
        // Shuffles locally when the list is complete or of const type; otherwise it first asks for
        // up to SHUFFLE_LOAD_LIMIT more tracks, passing a MultiActionTask as the callback.
        if (noMoreTracks || "const" == mType) {
            // The earlier order is copied only on the first shuffle, so repeated shuffles can
            // still return to the order held before shuffling began.
            if (!isShuffled) naturalTracks = ArrayList(tracks)
            Collections.shuffle(tracks, Random(System.currentTimeMillis()))
            val player = PlaylistPlayer.getInstance()
            SpacesChatsApp.resHelper.runOnUiThread(PlayerTask(player, 0))
            isShuffled = true
        } else load(MultiActionTask(2, this), SHUFFLE_LOAD_LIMIT)
    }

    fun restoreNatural() {
        // Does nothing if the list was never shuffled; otherwise the saved list object itself
        // becomes tracks and the copy is dropped.
        if (naturalTracks != null) {
            tracks = naturalTracks!!
            naturalTracks = null
            isShuffled =  false
        }
    }

    fun load(onLoad: CompletionCallback) {
        load(onLoad, LOAD_LIMIT)
    }

    fun load(onLoad: CompletionCallback, loadLimit: Int) {
        // Only api playlists load; const and any other type return before a request is built, and
        // onLoad is not called.
        if ("const" == mType) return
        if ("api" != mType) return
        try {
            val body = RequestParams()
            val uri = "api/" + options!!.prefix
            val params = options!!.paramsObj()
            // Each params entry becomes a body field: a JSON array is joined with commas, so
            // [1,2,3] is sent as 1,2,3, while the method key is held back as the API method name
            // and not sent.
            val it = params.keys()
            var method: String? = null
            while (it.hasNext()) {
                val key = it.next()
                val array = params.optJSONArray(key)
                var param: String
                if (array != null) {
                    val pb = StringBuilder()
                    for (i in 0 until array.length()) {
                        if (i != 0) pb.append(",")
                        pb.append(array.getString(i))
                    }
                    param = pb.toString()
                } else if ("method" == key) {
                    method = params.getString(key)
                    continue
                } else {
                    param = params.getString(key)
                }
                body.add(key, param)
            }
            body.add("Mode", 6)
            // Continues after what is already held: options offset 0 with 10 loaded tracks asks
            // from 10.
            body.add("O", options!!.offset + tracks.size)
            body.add("L", loadLimit)
            // With no method entry no request is sent, and a JSONException from the params is
            // swallowed, so in both cases onLoad is never called.
            if (method != null) {
                val req: ApiRequest = e_2.L(e_2.t(uri), method, body)
                req.callback = ResponseCallback(this, 14, onLoad)
                req.errBehavior = ErrorBehavior.ERROR_NOTIFY
                req.execute()
            }
        } catch (ignored: JSONException) {
        }
    }

    companion object {
        /**
         * Page sizes for ordinary loads and for the larger load made before a shuffle.
         */
        private var LOAD_LIMIT = 10
        private var SHUFFLE_LOAD_LIMIT = 100

        @JvmStatic
        fun getWithTrack(trackModel: MusicTrackModel): PlaylistModel {
            val pl = createPlaylist("")
            pl.addTrack(0, trackModel)
            return pl
        }

        fun createPlaylist(pageId: String): PlaylistModel {
            val playlist = PlaylistModel()
            playlist.pageId = pageId
            return playlist
        }

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * Shared by all playlists; this class sets it only after a successful bindService and
         * never clears it.
         */
        @JvmField
        var mAudioBound = false

        /**
         * Starts empty and nothing in this class fills it; playback calls through it do nothing
         * while it is empty.
         */
        @JvmField
        var serviceRef = WeakReference<PlaybackService?>(null)

        @JvmField
        var mConnection: PlaylistServiceConnection

        init {
            mConnection = PlaylistServiceConnection()
            // The connection starts with an empty list so mTracks is set before any play stores
            // the real one.
            mConnection.mTracks = ArrayList<MusicTrackModel>()
        }
    }
}
