/*
 * Holds one user entry for a list, filled from JSON through JsonField keys or from a PackStream,
 * and shown through UserListItemView. Derived properties build the secondary text and an
 * AuthorUserModel for the name line, and both depend on the nested ChatStateModel flags. pack and
 * unpack write and read the fields in one fixed sequence, so the two must change together, and
 * each nullable nested model carries a boolean presence flag ahead of its data. compareTo orders
 * entries by chat state flags, then sortValue, then outerId, while areContentsTheSame compares
 * only a subset of fields.
 */
package com.alladex.app.cyrinex.models.user

import android.content.Context
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import ui.users.UserListItemView

/**
 * Overrides the BaseModel hooks for id, sort value, ordering, content comparison, packing,
 * cloning, display and reset; the fields below are what those hooks read and write.
 */
class UserListItemModel : BaseModel {
    /**
     * Bound to the JSON key id, kept private and reached through the getOuterId and setOuterId
     * overrides.
     */
    @JsonField(json = "id")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    /**
     * Carried through pack and unpack as a double, written after siteUrl and just before the
     * button list.
     */
    @JsonField(json = "sort_value")
    private var sortValue = 0.0
    override fun getSortValue(): Double = sortValue
    override fun setSortValue(value: Double) { sortValue = value }

    @JsonField(json = "name")
    var name: String? = null

    @JsonField(json = "real_name")
    var rawRealName = ""
    /**
     * The getter passes getHtml the property name as a string, not the stored value, and converts
     * the result with toString; the setter stores the text unchanged in rawRealName, which is the
     * form pack and unpack handle.
     */
    var realName: String
        get() = getHtml("rawRealName").toString()
        set(mText) {
            rawRealName = mText
        }

    @JsonField(json = "real_surname")
    var rawRealSurname = ""
    /**
     * Same arrangement as realName, over rawRealSurname.
     */
    var realSurname: String
        get() = getHtml("rawRealSurname").toString()
        set(mText) {
            rawRealSurname = mText
        }

    @JsonField(json = "gender")
    var gender = 0

    @JsonField(json = "last_time")
    var lastTime: String? = null

    @JsonField(json = "is_online")
    var isOnline = false

    @JsonField(json = "online_status")
    var onlineStatus: OnlineStatusModel? = null

    @JsonField(json = "avatar")
    var avatar: PreviewPictureModel? = null

    @JsonField(json = "chat")
    var chatRoom: String? = null

    @JsonField(json = "chatState")
    var chatRoomState: ChatStateModel? = null

    @JsonField(json = "grant")
    var grant: String? = null

    @JsonField(json = "blocked")
    var blocked = false

    @JsonField(json = "frozen")
    var frozen = false

    @JsonField(json = "no_info")
    var noInfo = false

    @JsonField(json = "mysiteURL")
    var siteUrl: String? = null

    @JsonField(json = "age")
    var age: String? = null

    @JsonField(json = "city")
    var city: String? = null

    @JsonField(json = "country")
    var country: String? = null

    @JsonField(json = "lastVisit")
    var lastVisit = ""

    /**
     * Holds button models of any BaseModel subclass; pack writes each one with its runtime class
     * name so unpack can rebuild the same type.
     */
    @JsonField(json = "along_buttons")
    var alongButtons = ArrayList<BaseModel>()

    /**
     * Chooses one of three texts by chat state: with zags set, only the name line; otherwise, with
     * a viktorina state present, a coloured points line; otherwise the name plus an age and place
     * line. A null chatRoomState always takes the last branch.
     */
    val additional: CharSequence
        get() {
            if (chatRoomState != null && chatRoomState!!.zags) {
                val builder = StringBuilder()
                // The name line is added when either part is non-empty, joined by one space, so a
                // name Ann with an empty surname gives "Ann " with a trailing space.
                if (!TextUtils.isEmpty(realName) || !TextUtils.isEmpty(realSurname)) {
                    builder.append(realName).append(" ").append(realSurname)
                }
                return builder.toString()
            } else if (chatRoomState != null && chatRoomState!!.viktorina != null) {
                val builder = SpannableStringBuilder()
                val points = SpacesChatsApp.Companion.getString(R.string.points)
                builder.append(points).append(" ")
                builder.append((chatRoomState?.viktorina?.points ?: 0).toString())
                // The span starts at the end of the label, so it colours the space and the number
                // but not the label; with a six-character label and 42 points the text is nine
                // characters long and indices 6 to 9 are coloured.
                builder.setSpan(
                    ForegroundColorSpan(SpacesChatsApp.Companion.getColor(R.color.point)),
                    points.length, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Wrapped as a SpannableString so the colour span travels with the returned
                // CharSequence.
                return SpannableString.valueOf(builder)
            } else {
                val builder = StringBuilder()
                if (!TextUtils.isEmpty(realName) || !TextUtils.isEmpty(realSurname)) {
                    builder.append(realName).append(" ").append(realSurname)
                }
                // The line break is added only when one of age, city or country is non-empty, so a
                // name with no details stays on one line.
                if (!TextUtils.isEmpty(age) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(country)) {
                    builder.append("\n")
                }
                builder.append(age)
                // City wins over country, and the comma appears only when age and a place are both
                // present; for age 30, an empty city and country France the second line reads "30,
                // France".
                if (!TextUtils.isEmpty(age) && (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(country))) {
                    builder.append(", ")
                }
                if (!TextUtils.isEmpty(city)) {
                    builder.append(city)
                } else if (!TextUtils.isEmpty(country)) {
                    builder.append(country)
                }
                return builder.toString()
            }
        }

    /**
     * Builds a fresh AuthorUserModel on each read, copying display fields; a null name becomes the
     * empty string.
     */
    val nameWidget: AuthorUserModel
        get() {
            val model = AuthorUserModel()
            model.name = this.name ?: ""
            model.grant = this.grant
            model.mOnlineStatus = this.onlineStatus
            model.isBlocked = this.blocked
            model.isFrozen = this.frozen
            // The site link is copied only when chatRoomState is null or has neither znayko nor
            // lawless set; otherwise siteUrl keeps the AuthorUserModel's own value.
            if (chatRoomState == null || !chatRoomState!!.znayko) {
                if (chatRoomState == null || !chatRoomState!!.lawless) {
                    model.siteUrl = this.siteUrl
                }
            }
            return model
        }

    constructor() : super() {}

    /**
     * Per-chat flags and an optional ViktorinaStateModel; additional, nameWidget and compareTo
     * branch on these values.
     */
    class ChatStateModel : BaseModel() {
        @JsonField(json = "znayko")
        var znayko = false

        @JsonField(json = "lawless")
        var lawless = false

        @JsonField(json = "moder")
        var moder = false

        @JsonField(json = "admin")
        var admin = false

        @JsonField(json = "new")
        var new = false

        @JsonField(json = "zags")
        var zags = false

        @JsonField(json = "viktorina")
        var viktorina: ViktorinaStateModel? = null
        /**
         * Writes the six flags in declaration order, then a presence flag and the nested state;
         * unpack reads in exactly this sequence, so adding a field means editing both methods.
         */
        override fun pack(stream: PackStream, constructor: Int): ChatStateModel {
            super.pack(stream, constructor)
            stream.writeBoolean(znayko)
            stream.writeBoolean(lawless)
            stream.writeBoolean(moder)
            stream.writeBoolean(admin)
            stream.writeBoolean(new)
            stream.writeBoolean(zags)
            if (viktorina == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                viktorina!!.pack(stream)
            }
            return this
        }

        override fun unpack(
            stream: PackStream,
            readConstructor: Boolean, exception: Boolean
        ): ChatStateModel {
            super.unpack(stream, readConstructor, exception)
            znayko = stream.readBoolean(exception)
            lawless = stream.readBoolean(exception)
            moder = stream.readBoolean(exception)
            admin = stream.readBoolean(exception)
            new = stream.readBoolean(exception)
            zags = stream.readBoolean(exception)
            // When the presence flag is false, viktorina keeps whatever value it already had.
            if (stream.readBoolean(exception)) {
                viktorina = ViktorinaStateModel().unpack(stream, true, exception)
            }
            return this
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        /**
         * Two integers, number then points; points feeds the coloured text built in additional.
         */
        class ViktorinaStateModel : BaseModel() {
            @JsonField(json = "number")
            var number = 0

            @JsonField(json = "points")
            var points = 0
            /**
             * pack and unpack both handle number before points; swapping the order on one side
             * only would exchange the two values.
             */
            override fun pack(stream: PackStream, constructor: Int): ViktorinaStateModel {
                super.pack(stream, constructor)
                stream.writeInt(number)
                stream.writeInt(points)
                return this
            }

            override fun unpack(
                stream: PackStream,
                readConstructor: Boolean, exception: Boolean
            ): ViktorinaStateModel {
                super.unpack(stream, readConstructor, exception)
                number = stream.readInt(exception)
                points = stream.readInt(exception)
                return this
            }

            @Throws(CloneNotSupportedException::class)
            override fun clone(): Any {
                return super.clone()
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

    /**
     * Checks the base comparison plus id, name, gender, both times, chat room, avatar and online
     * status; a change only in other fields, such as real name, age, city, chatRoomState or
     * buttons, counts as the same content.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        return (o is UserListItemModel) && super.areContentsTheSame(o) && outerId == o.outerId && name == o.name && gender == o.gender && lastTime == o.lastTime && lastVisit == o.lastVisit && (chatRoom == o.chatRoom) && (avatar == o.avatar) && (onlineStatus == o.onlineStatus)
    }

    override fun compareTo(another: SortedModel?): Int {
        if (another is UserListItemModel) {
            // Entries whose chat state has znayko or lawless set sort before those without. Otherwise
            // larger sortValue comes first, with -1.0 treated as unset. Next, larger outerId comes
            // first, with -1 treated as unset. If neither applies, the two are treated as equal.
            return if (((chatRoomState != null && chatRoomState!!.znayko) || (chatRoomState != null && chatRoomState!!.lawless)) && !((another.chatRoomState != null && another.chatRoomState!!.znayko) || (another.chatRoomState != null && another.chatRoomState!!.lawless))) {
                -1
            } else if (((another.chatRoomState != null && another.chatRoomState!!.znayko) || (another.chatRoomState != null && another.chatRoomState!!.lawless)) && !((chatRoomState != null && chatRoomState!!.znayko) || (chatRoomState != null && chatRoomState!!.lawless))) {
                1
            } else if (sortValue != -1.0 && another.sortValue != -1.0) {
                // The operands are swapped to get descending order: this 5.0 and another 3.0 gives
                // 3.0.compareTo(5.0), which is -1, so this entry comes first.
                another.sortValue.compareTo(sortValue)
            } else if (outerId != -1 && another.outerId != -1) {
                another.outerId.compareTo(outerId)
            } else {
                0
            }
        }
        // A null argument, or one of another SortedModel type, compares as equal.
        return 0
    }

    /**
     * Writes base data first, then the fields in a fixed order that unpack mirrors; each nullable
     * nested model is preceded by a boolean presence flag.
     */
    override fun pack(stream: PackStream, constructor: Int): UserListItemModel {
        super.pack(stream, constructor)
        stream.writeString(name)
        stream.writeInt(gender)
        stream.writeString(lastTime)
        stream.writeString(lastVisit)
        stream.writeBoolean(isOnline)
        if (onlineStatus == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            onlineStatus!!.pack(stream)
        }
        if (avatar == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            avatar!!.pack(stream)
        }
        stream.writeString(chatRoom)
        if (chatRoomState == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            chatRoomState!!.pack(stream)
        }
        stream.writeString(grant)
        stream.writeBoolean(blocked)
        stream.writeBoolean(frozen)
        stream.writeBoolean(noInfo)
        stream.writeString(age)
        stream.writeString(rawRealName)
        stream.writeString(rawRealSurname)
        stream.writeString(city)
        stream.writeString(country)
        stream.writeString(siteUrl)
        stream.writeDouble(sortValue)
        // The count comes first so unpack knows how many class-name and data pairs follow; each
        // button is packed with constructor 0.
        stream.writeInt(alongButtons.size)
        for (along in alongButtons) {
            stream.writeString(along.javaClass.name)
            along.pack(stream, 0)
        }
        return this
    }

    /**
     * Reads fields in the order pack wrote them, so any mismatch shifts every later read; when a
     * presence flag is false the nested field keeps its current value.
     */
    override fun unpack(
        stream: PackStream,
        readConstructor: Boolean, exception: Boolean
    ): UserListItemModel {
        super.unpack(stream, readConstructor, exception)
        name = stream.readString(exception)
        gender = stream.readInt(exception)
        lastTime = stream.readString(exception)
        lastVisit = stream.readString(exception)
        isOnline = stream.readBoolean(exception)
        if (stream.readBoolean(exception)) {
            onlineStatus = OnlineStatusModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            avatar = PreviewPictureModel().unpack(stream, true, exception)
        }
        chatRoom = stream.readString(exception)
        if (stream.readBoolean(exception)) {
            chatRoomState = ChatStateModel().unpack(stream, true, exception)
        }
        grant = stream.readString(exception)
        blocked = stream.readBoolean(exception)
        frozen = stream.readBoolean(exception)
        noInfo = stream.readBoolean(exception)
        age = stream.readString(exception)
        rawRealName = stream.readString(exception)
        rawRealSurname = stream.readString(exception)
        city = stream.readString(exception)
        country = stream.readString(exception)
        siteUrl = stream.readString(exception)
        sortValue = stream.readDouble(exception)
        val l = stream.readInt(exception)
        for (i in 0 until l) {
            // each button is stored as its class name followed by its packed data
            try {
                // The stored class name is loaded by reflection and needs a no-argument
                // constructor. A failure is logged and stops the loop, since the stream position
                // is no longer known, so fewer buttons than the stored count may be added.
                val className = stream.readString(exception)
                val clazz = Class.forName(className).asSubclass(BaseModel::class.java)
                val constructor = clazz.getDeclaredConstructor()
                val baseModel = constructor.newInstance()
                alongButtons.add(
                    baseModel.unpack(
                        stream,
                        true, exception
                    )
                )
            } catch (e: Exception) {
                Log.e("ERROR", e.toString())
                // With exception set, the failure is rethrown to the caller after logging;
                // otherwise reading stops and the method returns with the fields read so far.
                if (exception) throw e
                break
            }
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Creates a new UserListItemView on each call and binds this model to it, so this override
     * never returns null despite the nullable type.
     */
    override fun display(context: Context): View? {
        val v = UserListItemView(context)
        v.setModel(this)
        return v
    }

    /**
     * Resets after the base init: strings become empty rather than null, nested models become null
     * and the button list becomes a new empty list.
     */
    override fun init() {
        super.init()
        isOnline = false
        name = ""
        onlineStatus = null
        avatar = null
        gender = 0
        lastTime = ""
        lastVisit = ""
        chatRoom = ""
        chatRoomState = null
        grant = ""
        siteUrl = ""
        age = ""
        rawRealName = ""
        rawRealSurname = ""
        city = ""
        country = ""
        alongButtons = ArrayList<BaseModel>()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where Android's
         * Parcelable lookup finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
