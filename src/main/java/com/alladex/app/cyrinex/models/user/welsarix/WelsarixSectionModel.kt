/*
 * Describes one profile section: its type, title, an edit flag and a list of nested widget models
 * of any BaseModel subclass, which display binds to a WelsarixSectionView. Because the widgets can
 * be of different types, pack writes each one's class name before its data. unpack then uses that
 * name to create an instance of that class by reflection before reading the widget's data into it.
 */
package com.alladex.app.cyrinex.models.user.welsarix

import android.content.Context
import android.os.Parcelable
import android.util.Log
import android.view.View
import app.welsarix.ui.WelsarixSectionView
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

class WelsarixSectionModel() : BaseModel() {

    @JsonField(json = "widgets")
    var widgets: ArrayList<BaseModel> = ArrayList()

    @JsonField(json = "type")
    var type = 0

    @JsonField(json = "title")
    var title = ""

    @JsonField(json = "needEdit")
    var needEdit = false

    override fun setAttributes(json: JSONObject): WelsarixSectionModel {
        super.setAttributes(json)
        try {
            // needEdit is numeric in the JSON: a value above zero turns the flag on, while 0 or a
            // missing key leaves it unchanged.
            if (json.has("needEdit") && json.optInt("needEdit", 0) > 0) needEdit = true
        } catch (e: JSONException) {
            Logger2.logError("SECTION WELSARIX MODEL ", e, "ERROR")
        }
        return this
    }


    //[[---------------------------------- Pack/Unpack/Reset ----------------------------------]]

    override fun pack(stream: PackStream, constructor: Int) : WelsarixSectionModel {
        super.pack(stream, constructor)
        stream.writeInt(type)
        stream.writeString(title)
        stream.writeBoolean(needEdit)
        // The count goes first so unpack knows how many name-and-data pairs follow; for two
        // widgets the stream holds 2, then a name and its data, then a second name and its data.
        stream.writeInt(widgets.size)
        for (model in widgets) {
            stream.writeString(model.javaClass.name)
            model.pack(stream)
        }
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean) : WelsarixSectionModel {
        super.unpack(stream, readConstructor, exception)
        type = stream.readInt(exception)
        title = stream.readString(exception)
        needEdit = stream.readBoolean(exception)
        // Widgets are appended to the existing list, which is empty only after construction or
        // init, so unpacking into a model that already holds widgets keeps the old ones.
        val size = stream.readInt(exception)
        for (i in 0 until size) {
            try {
                // Each widget class must have a no-argument constructor, and its data is read with
                // readConstructor set to true.
                widgets.add((Class.forName(stream.readString(exception)).asSubclass(BaseModel::class.java)
                    .getDeclaredConstructor().newInstance()).unpack(stream, true, exception))
            } catch (e: Exception) {
                // A failed entry is logged and stops the loop, since the stream position is no
                // longer known.
                Log.e( "ERROR", e.toString())
                // With the exception flag set the error propagates; otherwise the widgets read so
                // far are kept.
                if (exception) throw e
                break
            }
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    override fun display(context: Context): View = WelsarixSectionView(context).also { it.setModel(this) }

    override fun init() {
        super.init()
        type = 0
        title = ""
        needEdit = false
        widgets = ArrayList()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
