/*
 * Models a directory shown inline, with a name read through the HTML field helper, a URL and an
 * icon key. All three are filled from JSON, and access_settings.android_icon can override the
 * icon. display builds a DirInlineView from dir_view_item and hands it this model. iconDrawable
 * loads the matching PNG from the app assets and sizes it by iconSize.
 */
package com.alladex.app.cyrinex.models.files.dir

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import app.attach.AppUtils
import app.ui.views.DirInlineView
import java.io.IOException

class DirInlineModel : BaseModel {

    @HtmlField
    @JsonField(json = "name")
    private var mName: String? = null
    @JsonField(json = "url")
    private var uRL: String? = null
    @JsonField(json = "icon")
    var icon: String? = null
        private set

    var iconSize: Int = 0

    constructor() : super()

    constructor(attributes: JSONObject?) : super(attributes)

    fun getName(): String {
        // The string passed is the property's own name, so the two must be renamed together.
        return this.getHtml("mName").toString()
    }

    // The name and the link, read as properties by the inline view and its click handler.
    val name: String
        @JvmName("nameValue") get() = getName()

    val url: String?
        get() = uRL

    fun getURL(): String? {
        return this.uRL
    }

    override fun init() {
        super.init()
        this.mName = ""
        this.uRL = ""
        // "all" is the fallback icon key; it selects dir/dir_all_small_2x.png.
        this.icon = "all"
    }

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // A missing access_settings or android_icon leaves icon as it is. A value of the wrong
            // type throws JSONException, which is logged and swallowed, and the model is still
            // returned.
            if (json.has("access_settings")) {
                val accessSettings = json.getJSONObject("access_settings")
                if (accessSettings.has("android_icon")) {
                    this.icon = accessSettings.getString("android_icon")
                }
            }
        } catch (ex: JSONException) {
            Logger2.error("DIR INLINE MODEL ", ex, "ERROR")
        }
        return this
    }

    override fun display(context: Context): View {
        val view = DirInlineView(context)
        val layoutInflater = LayoutInflater.from(view.context)
        // attachToRoot is true, so the layout becomes children of the DirInlineView before the
        // findViewById calls.
        layoutInflater.inflate(R.layout.dir_view_item, view, true)
        view.titleView = view.findViewById(R.id.title)
        view.iconView = view.findViewById(R.id.icon)
        view.setModel(this)
        return view
    }

    @get:Throws(IOException::class)
    val iconDrawable: Drawable get() {
        val assets = SpacesChatsApp.instance!!.assets
        // Example: icon "all" opens dir/dir_all_small_2x.png. A key with no matching asset makes
        // open throw IOException.
        val `is` = assets.open("dir/dir_" + this.icon + "_small_2x.png")
        // use closes the stream, and !! throws if decoding fails. mutate separates this drawable's
        // state from any shared constant state.
        val drawable = `is`.use { Drawable.createFromStream(it, null) }!!.mutate()
        // With iconSize 0 or below, no bounds are set and the drawable keeps its default empty
        // bounds.
        if (this.iconSize > 0) {
            drawable.setBounds(0, 0,
                    AppUtils.dpToPxInt(this.iconSize),
                    AppUtils.dpToPxInt(this.iconSize))
        }
        return drawable
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
