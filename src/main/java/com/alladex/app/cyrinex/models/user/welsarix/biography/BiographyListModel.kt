/*
 * Holds a biography section: its type and section numbers, a mixed list of Site and Item entries,
 * two texts and an optional add link. setAttributes turns each object in the JSON "items" array
 * into the matching entry subclass. pack and unpack carry the whole section through a PackStream,
 * and a tag before each entry lets unpack choose its class. display hands the model to
 * BiographyListView.
 */
package com.alladex.app.cyrinex.models.user.welsarix.biography

import android.content.Context
import android.os.Parcelable
import android.view.View
import app.attach.PackStream
import app.biography.BiographyListView
import creator.ModelCreator
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class BiographyListModel : BaseModel() {

    @JsonField(json = "type")
    var type: Int = 0

    @JsonField(json = "section")
    var section: Int = 0

    @JsonField(json = "items")
    var items: ArrayList<BiographyItemModel> = arrayListOf()

    @JsonField(json = "show_all_text")
    var showAllText: String = ""

    @JsonField(json = "show_last_text")
    var showLastText: String = ""

    @JsonField(json = "add_link")
    var addLink: LinkModel? = null

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // Only a present, non-null "items" array replaces the list; otherwise the list is left
            // as it was.
            if (json.has("items") && !json.isNull("items")) {
                items = arrayListOf()
                val itemsArr = json.getJSONArray("items")
                for (i in 0 until itemsArr.length()) {
                    val jsonObject = itemsArr.getJSONObject(i)
                    // The kind is decided by the key alone: an object that has "site_url", even
                    // with an empty value, becomes a Site, and anything else becomes an Item.
                    val biographyItemModel = if (jsonObject.has("site_url")) {
                        BiographyItemModel.Site()
                    } else {
                        BiographyItemModel.Item()
                    }
                    biographyItemModel.setAttributes(jsonObject)
                    items.add(biographyItemModel)
                }
            }
        } catch (je: JSONException) {
            // The catch sits outside the loop, so a malformed element ends parsing there. Entries
            // parsed before it stay in items, and the rest are dropped.
            Logger2.log("BIOGRAPHY LIST MODEL ERROR ", je, "ERROR")
        }
        return this
    }

    override fun pack(stream: PackStream, constructor: Int): BiographyListModel {
        super.pack(stream, constructor)
        stream.writeInt(type)
        stream.writeInt(section)
        // The count comes before the entries so that unpack knows how many tagged entries to read.
        stream.writeInt(items.size)
        for (itemModel in items) {
            itemModel.pack(stream)
        }

        stream.writeString(showAllText)
        stream.writeString(showLastText)
        if (addLink == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            addLink!!.pack(stream)
        }
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BiographyListModel {
        super.unpack(stream, readConstructor, exception)
        type = stream.readInt(exception)
        section = stream.readInt(exception)
        // For a count of 3, three pairs of tag and entry are read. Each entry is appended to the
        // list the object already holds.
        for (i in 0 until stream.readInt(exception)) {
            val biographyItemModel: BiographyItemModel
            // Item is packed with constructor 1, Site with 2
            val tmp_type = stream.readInt(exception)
            when (tmp_type) {
                1 -> biographyItemModel = BiographyItemModel.Item()
                2 -> biographyItemModel = BiographyItemModel.Site()
                else -> throw IOException("BAD ATTACHMENT TYPE $tmp_type")
            }
            // readConstructor is false because the tag has already been taken from the stream just
            // above.
            biographyItemModel.unpack(stream, false, exception)
            items.add(biographyItemModel)
        }

        showAllText = stream.readString(exception)
        showLastText = stream.readString(exception)
        // This uses the same presence-boolean scheme as pack: the link is read only when the flag
        // is true.
        if (stream.readBoolean(exception)) {
            addLink = LinkModel().unpack(stream, true, exception)
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun display(context: Context): View {
        val myData = BiographyListView(context)
        myData.setModel(this)
        return myData
    }

    override fun init() {
        super.init()
        type = 0
        section = 0
        items = arrayListOf()
        showAllText = ""
        showLastText = ""
        addLink = null
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
