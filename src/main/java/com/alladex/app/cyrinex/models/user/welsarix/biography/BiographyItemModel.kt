/*
 * Holds one biography entry, either a linked external site (Site) or a titled entry with a list of
 * property strings (Item), plus the fields both share: a search link, an edit flag, optional
 * access settings and a user object id and type. Fields are filled from JSON through setAttributes
 * and the @JsonField keys, and copied to and from a PackStream by pack and unpack. Each subclass
 * writes the shared fields first through the base method and then its own, so unpack must read
 * them back in that same order. Each subclass picks its own view in display, and init returns
 * every field to its declared default.
 */
package com.alladex.app.cyrinex.models.user.welsarix.biography

import android.content.Context
import android.os.Parcelable
import android.view.View
import app.attach.PackStream
import app.biography.BiographyItemView
import app.biography.BiographySiteView
import app.biography.CompactSiteView
import creator.ModelCreator
import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

/**
 * Open base type, so the list model can keep Site and Item entries in one list and call pack,
 * unpack and display on each without knowing which kind it is.
 */
open class BiographyItemModel : BaseModel() {

    @JsonField(json = "search_link")
    var searchURL: String = ""

    @JsonField(json = "edit_mode")
    var editMode = false

    @JsonField(json = "access_settings_widget")
    var accessSettings: ACLEditorModel? = null

    @JsonField(json = "user_object_id")
    var userObjectId: Int = 0

    @JsonField(json = "user_object_type")
    var userObjectType: Int = 0

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // The flag is read as a number: 1 or any other positive value makes editMode true,
            // while 0, a negative value or a missing key leaves it false.
            editMode = json.optInt("edit_mode", 0) > 0
        } catch (je: JSONException) {
            Logger2.log("BIOGRAPHY ITEM MODEL ERROR ", je, "ERROR")
        }
        return this
    }

    /**
     * The write order here is the read order in unpack. A field added or moved on one side must
     * change on the other too, or every later value is read from the wrong position.
     */
    override fun pack(stream: PackStream, constructor: Int): BiographyItemModel {
        super.pack(stream, constructor)

        stream.writeString(searchURL)
        stream.writeBoolean(editMode)
        // The nullable access settings are written as a presence boolean, followed by their own
        // packed data only when they are present. A null value therefore takes a single boolean.
        if (accessSettings == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            accessSettings!!.pack(stream)
        }
        stream.writeInt(userObjectId)
        stream.writeInt(userObjectType)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BiographyItemModel {
        super.unpack(stream, readConstructor, exception)

        searchURL = stream.readString(exception)
        editMode = stream.readBoolean(exception)
        // Access settings are built only when the presence flag is true; otherwise the field keeps
        // whatever value it had before this call.
        if (stream.readBoolean(exception)) {
            accessSettings = ACLEditorModel().unpack(stream, true, exception)
        }
        userObjectId = stream.readInt(exception)
        userObjectType = stream.readInt(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Resets the shared fields to the same defaults as their declarations; each subclass calls
     * this before clearing its own fields.
     */
    override fun init() {
        super.init()
        searchURL = ""
        editMode = false
        accessSettings = null
        userObjectId = 0
        userObjectType = 0
    }

    /**
     * A biography entry that points to an external site, carrying six strings for URLs, a favicon
     * and a nickname on top of the shared fields.
     */
    class Site : BiographyItemModel() {
        @JsonField(json = "redirect_site_url")
        var redirectSiteURL: String = ""

        @JsonField(json = "redirect_profile_url")
        var redirectProfileURL: String = ""

        @JsonField(json = "site_url")
        var siteURL: String = ""

        @JsonField(json = "favicon_url")
        var faviconURL: String = ""

        @JsonField(json = "profile_url")
        var profileURL: String = ""

        @JsonField(json = "nick")
        var nick: String = ""

        override fun pack(stream: PackStream, constructor: Int): BiographyItemModel {
            // The constructor argument is ignored and 2 is passed instead, which is the tag
            // BiographyListModel.unpack maps back to Site. The six strings follow the shared
            // fields.
            super.pack(stream, 2)
            stream.writeString(redirectSiteURL)
            stream.writeString(redirectProfileURL)
            stream.writeString(siteURL)
            stream.writeString(faviconURL)
            stream.writeString(profileURL)
            stream.writeString(nick)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BiographyItemModel {
            super.unpack(stream, readConstructor, exception)
            redirectSiteURL = stream.readString(exception)
            redirectProfileURL = stream.readString(exception)
            siteURL = stream.readString(exception)
            faviconURL = stream.readString(exception)
            profileURL = stream.readString(exception)
            nick = stream.readString(exception)
            return this
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun display(context: Context): View {
            // The view is chosen from editMode, which comes from setAttributes or unpack, so the
            // same data renders as an editable view or as a compact one.
            if (editMode) {
                val biographySiteEdit = BiographySiteView(context)
                biographySiteEdit.setModel(this)
                return biographySiteEdit
            } else {
                val biographySiteCompactView = CompactSiteView(context)
                biographySiteCompactView.setModel(this)
                return biographySiteCompactView
            }
        }

        override fun init() {
            super.init()
            redirectSiteURL = ""
            redirectProfileURL = ""
            siteURL = ""
            faviconURL = ""
            profileURL = ""
            nick = ""
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    /**
     * A biography entry with a title and a list of property strings, shown with BiographyItemView.
     */
    class Item : BiographyItemModel() {

        @JsonField(json = "title")
        var title: String = ""

        @JsonField(json = "activity_properties")
        var activityProperties: ArrayList<String?> = arrayListOf()

        override fun pack(stream: PackStream, constructor: Int): BiographyItemModel {
            // Passes 1 whatever the argument, which is the tag BiographyListModel.unpack maps back
            // to Item.
            super.pack(stream, 1)

            stream.writeString(title)
            // The list is written as its size followed by each string. For example, ["a", "b"]
            // becomes 2, "a", "b", which unpack reads back as a count and then that many strings.
            stream.writeInt(activityProperties.size)
            for (prop in activityProperties) {
                stream.writeString(prop)
            }
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BiographyItemModel {
            super.unpack(stream, readConstructor, exception)
            title = stream.readString(exception)
            // The count is read once, when the range is built, so the loop runs exactly that many
            // times. Each string is appended to the list the object already holds.
            for (i in 0 until stream.readInt(exception)) {
                activityProperties.add(stream.readString(exception))
            }
            return this
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun display(context: Context): View {
            val biographyItemView = BiographyItemView(context)
            biographyItemView.setModel(this)
            return biographyItemView
        }

        override fun init() {
            super.init()
            title = ""
            // Replaces the list with a new empty one rather than clearing it, so a reference to
            // the list taken earlier keeps its old contents.
            activityProperties = arrayListOf()
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
