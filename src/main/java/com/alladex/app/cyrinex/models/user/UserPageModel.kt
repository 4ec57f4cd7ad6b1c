/*
 * Holds one user's profile page and converts it between JSON, a packed binary stream and a profile
 * view. Annotated fields are tied to JSON keys, and setAttributes runs the base class first and
 * then fixes up the avatar, the status text and the complaint flag. pack and unpack must handle
 * fields in exactly the same order: scalars first, then four nested models each preceded by a
 * presence flag, then the complaint flag, then a counted list of buttons tagged by class name.
 * init resets every field to its empty value.
 */
package com.alladex.app.cyrinex.models.user

import android.content.Context
import android.os.Parcelable
import android.util.Log
import android.view.View
import creator.ModelCreator
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import app.attach.PackStream
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import ui.users.UserProfileView

class UserPageModel : BaseModel() {
    @JsonField(json = "id")
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    @JsonField(json = "name")
    var name: String? = null
    @JsonField(json = "age")
    var age: String? = null
    @JsonField(json = "status")
    var mStatus: String? = null

    @JsonField(json = "photo_widget")
    var avatar: PreviewPictureModel? = null

    @JsonField(json = "online_status")
    var onlineStatus: OnlineStatusModel? = null

    @JsonField(json = "last_time")
    var lastTime: String? = null

    @JsonField(json = "real_name")
    var rawRealName = ""
    @JsonField(json = "real_surname")
    var rawRealSurname = ""
    /**
     * The getter passes the name of the backing property, not its text, to getHtml, while the
     * setter stores the raw text unchanged.
     */
    var realName: String
        get() = getHtml(::rawRealName.name).toString()
        set(mText) {
            rawRealName = mText
        }
    var realSurname: String
        get() = getHtml(::rawRealSurname.name).toString()
        set(mText) {
            rawRealSurname = mText
        }

    @JsonField(json = "city")
    var city: String? = null

    @JsonField(json = "city_info_link")
    var cityInfoURL: String? = null

    @JsonField(json = "country")
    var country: String? = null

    @JsonField(json = "along_buttons")
    var alongButtons = ArrayList<BaseModel>()

    @JsonField(json = "photo_id")
    var photoId = 0
    @JsonField
    var haveComplain = false
    @JsonField(json = "is_online")
    var isOnline = false
    @JsonField(json = "light_widget")
    var nameWidget: AuthorUserModel? = null

    @JsonField(json = "rate_widget")
    var rateWidget: UserRateModel? = null

    /**
     * Read-only view of mStatus that is returned through getHtml, in the same way as realName.
     */
    val status: CharSequence
        get() = getHtml(::mStatus.name)

    /**
     * Falls back to 0 when there is no rate widget, so callers never handle null here.
     */
    val rateLevel: Int
            get() = rateWidget?.rateLevel?: 0

    override fun setAttributes(json: JSONObject): BaseModel {
        // The base call runs first, so avatar must already have been set by it before the
        // cornering below can apply.
        super.setAttributes(json)

        try {
            avatar?.run {
                setCornered(true)
            }

            // This replaces whatever the base call put in mStatus; a missing "status" object or
            // "text" key leaves an empty string rather than null.
            mStatus = json.optJSONObject("status")?.optString("text").orEmpty()

            // A key that is present with a JSON null value still counts as no complaint.
            haveComplain = json.has("complWidget") && !json.isNull("complWidget")

        } catch (e: JSONException) {
            Logger2.logError("USER PAGE MODEL ERROR ", e, "ERROR")
        }

        return this
    }

    override fun pack(stream: PackStream, constructor: Int): UserPageModel {
        super.pack(stream, constructor)

        // The write order here is the contract with unpack; adding, removing or swapping a field
        // in one method without the other shifts every later read.
        stream.writeBoolean(isOnline)
        stream.writeString(name)
        stream.writeString(age)
        stream.writeString(lastTime)
        stream.writeString(rawRealName)
        stream.writeString(rawRealSurname)
        stream.writeString(city)
        stream.writeString(cityInfoURL)
        stream.writeString(country)
        stream.writeString(mStatus)
        stream.writeInt(photoId)

        // Each optional nested model is written as a presence flag followed by its data, so a null
        // model costs only one boolean.
        if (onlineStatus == null)
            stream.writeBoolean(false)
        else {
            stream.writeBoolean(true)
            onlineStatus?.pack(stream)
        }

        if (avatar == null)
            stream.writeBoolean(false)
        else {
            stream.writeBoolean(true)
            avatar?.pack(stream)
        }

        if (nameWidget == null)
            stream.writeBoolean(false)
        else {
            stream.writeBoolean(true)
            nameWidget?.pack(stream)
        }

        if (rateWidget == null)
            stream.writeBoolean(false)
        else {
            stream.writeBoolean(true)
            rateWidget?.pack(stream)
        }

        stream.writeBoolean(haveComplain)

        stream.writeInt(alongButtons.size)
        alongButtons.forEach {
            // The runtime class name is written, not the declared type, so unpack can rebuild the
            // exact subclass of each button.
            stream.writeString(it.javaClass.name)
            it.pack(stream, 0)
        }

        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): UserPageModel {
        super.unpack(stream, readConstructor, exception)

        // These scalar reads pass true, unlike the nested reads below, which follow the caller's
        // exception flag.
        isOnline = stream.readBoolean(true)
        name = stream.readString(true)
        age = stream.readString(true)
        lastTime = stream.readString(true)
        // Going through the setter stores the text in rawRealName, which mirrors how pack wrote
        // it.
        realName = stream.readString(true)
        realSurname = stream.readString(true)
        city = stream.readString(true)
        cityInfoURL = stream.readString(true)
        country = stream.readString(true)
        mStatus = stream.readString(true)
        photoId = stream.readInt(true)

        // If the flag is false the field keeps its previous value, because nothing here sets it
        // back to null.
        if (stream.readBoolean(exception))
            onlineStatus = OnlineStatusModel().unpack(stream, true, exception)

        if (stream.readBoolean(exception))
            avatar = PreviewPictureModel().unpack(stream, true, exception)

        if (stream.readBoolean(exception))
            nameWidget = AuthorUserModel().unpack(stream, true, exception)

        if (stream.readBoolean(exception))
            rateWidget = UserRateModel().unpack(stream, true, exception)

        haveComplain = stream.readBoolean(true)

        // Each entry begins with a class name that must resolve to a BaseModel subclass with a
        // no-argument constructor. Entries are appended to the current list, and an entry that
        // fails is logged and stops the loop, since the stream position is no longer known.
        val c = stream.readInt(exception)
        for (i in 0..< c) {
            try {
                @Suppress("UNCHECKED_CAST")
                val sub = Class.forName(stream.readString(exception)) as Class<PJModel?>
                // A class that is not a BaseModel subclass throws here and is handled by the catch
                // below like any other failed entry.
                val subc = sub.asSubclass(BaseModel::class.java)
                val childobj = subc.getDeclaredConstructor().newInstance()
                alongButtons.add(childobj.unpack(stream, true, exception))
            } catch (e: Exception) {
                Log.e("ERROR", e.toString())
                // When exception is true the error propagates instead of stopping quietly; any
                // entries added before the failure stay in the list.
                if (exception) throw e
                break
            }
        }

        return this
    }

    /**
     * Builds a new UserProfileView on each call and gives it this model.
     */
    override fun display(context: Context): View {
        val up = UserProfileView(context)
        up.setModel(this)
        return up
    }

    override fun init() {
        super.init()
        isOnline = false
        name = ""
        age = ""
        onlineStatus = null
        avatar = null
        lastTime = ""
        realName = ""
        realSurname = ""
        city = ""
        cityInfoURL = ""
        country = ""
        mStatus = ""
        nameWidget = null
        rateWidget = null
        photoId = 0
        haveComplain = false
        // A fresh list is assigned rather than clearing the old one, so anyone holding the
        // previous list keeps its contents.
        alongButtons = ArrayList()
    }

    /**
     * Widens clone to public and adds no copying of its own.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the form Android's Parcelable
         * lookup expects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel?> = ModelCreator(12)
    }
}
