/*
 * Holds one menu entry: its texts, a type taken from the TYPE_ constants, counters, links and
 * drawables. Each instance draws an outerId from a counter that all items share, and changeIndex
 * draws a new one. setTrack fills both texts from a music track. color and getDrawable turn the
 * stored values into something a view can draw.
 */
package com.alladex.app.cyrinex.classes

import callbacks.CompletionCallback
import androidx.core.content.ContextCompat as InputMethodHelper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Parcelable
import creator.ModelCreator
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel

class MenuItem : BaseModel {
    /**
     * Looks up mColor as a colour resource id against the application instance on every read.
     * Throws a NullPointerException through !! while SpacesChatsApp.instance is null.
     */
    val color: Int
        get() = InputMethodHelper.getColor(SpacesChatsApp.instance!!, mColor)
    var id: Int = -1
        private set
    private var outerId: Int = -1

    /**
     * Draws a fresh number even if nothing else changed. For example, if two items were created
     * with 1 and 2, calling this on the first gives it 3.
     */
    fun changeIndex() {
        setOuterId(newCount)
    }

    var url: String? = null
        private set
    var text: CharSequence? = null
        private set
    var additionalText: CharSequence? = null
        private set
    var param: String? = null
        private set
    var additionalCounter: Int = 0
        private set
    var imageUrl: String? = null
        private set

    var counter: Int = 0
        private set
    fun clearCounter() {
        counter = 0
    }

    var type: Int = 0
        private set

    var clickCommand: CompletionCallback? = null
        private set
    var settingsURL: String? = null
        private set
    var iconName: String? = null
        private set
    var counterUrl: String? = null
        private set
    private var mDrawable: Drawable? = null
    private var mColor: Int = 0
    var additionalDrawable: Drawable? = null
        private set
    private var track: MusicTrackModel? = null

    fun getTrack(): MusicTrackModel? {
        return track
    }

    constructor() : super() {
        setOuterId(newCount)
    }

    fun setText(text: String?) {
        this.text = text
    }

    /**
     * Replaces text and additionalText with the track's title and artist. A later setText or
     * setAdditionalText overwrites them, but the stored track stays.
     */
    fun setTrack(trackModel: MusicTrackModel) {
        this.track = trackModel
        text = trackModel.title
        additionalText = trackModel.artist
    }

    /**
     * While no drawable is stored, builds a new transparent ColorDrawable on each call, so the
     * result is never null.
     */
    fun getDrawable(): Drawable {
        return if (mDrawable == null) ColorDrawable(Color.TRANSPARENT) else mDrawable!!
    }

    fun setAdditionalText(text: String?) {
        this.additionalText = text
    }


    companion object {

        const val TYPE_ITEM = 0
        const val TYPE_SEPARATOR = 1
        const val TYPE_USER = 2
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        const val TYPE_CUSTOM_ICON_LINK = 8
        const val TYPE_TITLE = 7
        const val TYPE_NATIVE_ITEM = 11
        const val TYPE_PLAYER = 10
        const val TYPE_SEARCH = 9
        const val TYPE_SERVICE_LINK = 6
        const val TYPE_LOGO = 5
        /**
         * Only changed through newCount, under a lock on Companion. Past Int.MAX_VALUE the next
         * value wraps to Int.MIN_VALUE.
         */
        private var globalCount = 0
    }

    // Next value of the counter shared by all menu items
    val newCount: Int
        get() = synchronized(Companion) { ++globalCount }

    fun getCount(): Int {
        return 0
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    /**
     * Returns BaseModel's clone result unchanged as Any, so callers must cast it back to MenuItem.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        val obj = super.clone()
        return obj
    }

}
