/*
 * Describes a file attached inline in a message, with its name, extension, icon key and link, and
 * builds the row that shows it. display inflates the layout into a FileInlineView, hands it the
 * name and icon views, then attaches this model. iconDrawable turns the icon key into an image
 * from the app's assets.
 */
package com.alladex.app.cyrinex.models.files

import app.chat.attach.FileInlineView

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import creator.ModelCreator

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import java.io.IOException

import org.json.JSONObject

class FileInlineModel : BaseModel {
    @JsonField(json = "nid")
    private var outerId = 0

    @JsonField(json = "type")
    var type = 0
        private set

    @HtmlField
    @JsonField(json = "filename")
    private var mName: String? = null

    @JsonField(json = "fileext")
    var ext: String? = null
        private set

    @JsonField(json = "icon")
    var icon: String? = null
        private set

    @JsonField(json = "URL")
    var uRL: String? = null
        private set

    // The link under the name the file row's click reads it by.
    val url: String?
        get() = uRL

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    /**
     * outerId takes the current type before type is reset to 0; icon starts as bin, so a file
     * without an icon key loads files/bin_2x.png.
     */
    public override fun init() {
        super.init()
        setOuterId(type)
        type = 0
        mName = ""
        ext = ""
        icon = "bin"
        uRL = ""
    }

    constructor() : super()
    constructor(attributes: JSONObject) : super(attributes)

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * mName carries the HtmlField mark; this reads it through getHtml by field name and converts
     * the result to a String.
     */
    fun getName(): String {
        return getHtml("mName").toString()
    }

    // The name as a property, for the file row that shows it.
    val name: String
        /**
         * The separate JVM name keeps this getter from clashing with the getName method on the
         * JVM.
         */
        @JvmName("nameValue") get() = getName()

    /**
     * The layout is inflated straight into the widget with attachToRoot true, and both views are
     * looked up and assigned before setModel is called.
     */
    override fun display(context: Context): View {
        val widget = FileInlineView(context)
        LayoutInflater.from(widget.getContext()).inflate(R.layout.bbo_inline_file, widget, true)
        widget.nameView = widget.findViewById<TextView>(R.id.bbo_inline_message)
        widget.iconView = widget.findViewById<AppCompatImageView>(R.id.bbo_inline_file_icon)
        widget.setModel(this)
        return widget
    }

    // Icons are bundled as assets under files/<icon>_2x.png
    @get:Throws(IOException::class)
    val iconDrawable: Drawable
        get() =
            SpacesChatsApp.instance!!.assets.open("files/" + icon + ("_2x.png")).use {
                // use closes the asset stream after decoding; a missing asset throws IOException,
                // and a null result from createFromStream fails on !!.
                Drawable.createFromStream(it, null)!!
            }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
