/*
 * Holds one chat message with its sender's profile, room, addressing and winner fields, filled
 * from JSON keys named in @JsonField, with setAttributes adding attachments and integer flags on
 * top of the base parsing. pack and unpack copy the model to and from a PackStream and must write
 * and read the fields in exactly the same order. Each nullable nested model is preceded by a
 * presence flag, and attachments are preceded by their count. init resets most fields, sets the
 * outer id to -1 and creates the attachment list that setAttributes, unpack and setAttachments add
 * into, so it has to run before them or their non-null assertions throw. equals looks only at the
 * outer id, while areContentsTheSame and compareTo compare content and decide ordering.
 */
package com.alladex.app.cyrinex.models.chat

import app.attach.AppUtils
import app.attach.PackStream
import app.chat.moderation.ChatMessageView
import logging.Logger2 as Logger
import creator.ModelCreator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.TextUtils
import android.view.View

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.ExternalAttachModel
import com.alladex.app.cyrinex.models.user.OnlineStatusModel

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class ChatMessageModel : BaseMessageModel() {

    //senderId
    @JsonField(json = "user_id")
    var userId = 0

    //имя отправителя
    @JsonField(json = "name")
    var mName: String? = null
        private set

    //отдельно имя и фамилия пользователя
    @JsonField(json = "real_name")
    private var mRealName: String? = null

    /**
     * getRealSurname refers to this field by the string "mRealSurname" in its getHtml call, so
     * keep that string in step with the field's name; the same holds for mName and mRealName.
     */
    @JsonField(json = "real_surname")
    private var mRealSurname: String? = null

    @JsonField(json = "age")
    var age: String? = null

    //ссылка на страницу пользователя
    @JsonField(json = "user_mysite_url")
    var mysiteUrl: String? = null

    //статус онлайн в данном чате
    @JsonField(json = "online_status")
    var onlineStatus: OnlineStatusModel? = null

    @JsonField(json = "city")
    var city: CityModel? = null

    @JsonField(json = "country")
    var country: CountryModel? = null

    //аватарка
    @JsonField(json = "avatar")
    private var mAvatar: PreviewPictureModel? = null

    /**
     * Not filled by a JSON key of its own but from the "attaches" object in setAttributes. It
     * stays null until init creates it, and pack, unpack, setAttachments and setAttributes all
     * dereference it with !!.
     */
    @JsonField
    private var mAttachmentList: MutableList<AttachModel>? = null

    @JsonField(json = "room_id")
    var roomId: Int = 0


    @JsonField(json = "message")
    var message: String? = null

    @JsonField(json = "system")
    var system: Boolean = false

    @JsonField(json = "private")
    var privateMessage: Boolean = false

    @JsonField(json = "znayko")
    var znayko: Boolean = false

    @JsonField(json = "not_in_chat")
    var notInChat: Boolean = false

    /**
     * isReceived treats 1 as not received and any other value, including the init value 0, as
     * received. setReceived(false) is the only place here that writes 1.
     */
    @JsonField(json = "dst_type")
    var dstType: Int = 0

    @JsonField(json = "dst")
    var dst: Int = 0

    @JsonField(json = "dst_name")
    var dstName: String? = null

    /**
     * The setter is private, so only JSON parsing or unpack assign it. getDateString and the date
     * fallback in compareTo assert it is non-null, and init sets it to an empty string.
     */
    @JsonField(json = "date")
    var date: String? = null
        private set

    @JsonField(json = "add_to_bl_url")
    var addToBlacklistUrl: String? = null

    //ссылка на создание частного чата
    @JsonField(json = "private_answer_url")
    var privateAnswerUrl: String? = null

    @JsonField(json = "in_my_blacklist")
    var inMyBlacklist: Boolean = false

    //ссылка для жаловки
    @JsonField(json = "callModerLink")
    var callModerUrl: String? = null

    //в каком чате находится
    @JsonField(json = "roomName")
    var roomName: String? = null

    //игра зага
    @JsonField(json = "zags")
    var zags: Boolean = false

    @JsonField(json = "viktorina")
    var viktorina: Boolean = false

    //спрятать вложения
    @JsonField(json = "hidden_attaches")
    var hiddenAttaches: Boolean = false

    //отобразить вложения
    @JsonField(json = "reveal_attaches_link")
    var revealAttachesURL: String? = null

    //скрыть вложения
    @JsonField(json = "hide_attaches_link")
    var hideAttachesURL: String? = null

    //Победитель викторины. Статус
    @JsonField(json = "winner_online_status")
    var winnerOnlineStatus: OnlineStatusModel? = null

    //Победитель викторины. Правильные ответы
    @JsonField(json = "winner_answers_cnt")
    var winnerAnswerCnt: Int = 0

    //Победитель викторины. Аватарка
    @JsonField(json = "winner_avatar")
    var winnerAvatar: PreviewPictureModel? = null

    //Победитель викторины. Заработал
    @JsonField(json = "winner_earned")
    var winnerEarnedCoNaN: String? = null

    //Победитель викторины. Заблокирован
    @JsonField(json = "winner_blocked")
    var winnerBlocked: Boolean = false

    //Победитель викторины. Флаг имени страны
    @JsonField(json = "winner_country_short_name")
    var winnerCountryShortName: String? = null

    //Победитель викторины. Всего заработал
    @JsonField(json = "winner_earned_total")
    var winnerEarnedTotalCoNaN: String? = null

    //Победитель викторины. Пол
    @JsonField(json = "winner_gender")
    var winnerGender: Int = 0

    //Победитель викторины. Имя
    @JsonField(json = "winner_name")
    var winnerName: String? = null

    //id сообщения
    @JsonField(json = "nid")
    private var outerId = 0

    /**
     * Cache for getPreparedText, filled lazily from message on the first call or set directly by
     * setPreparedText. init does not reset it and pack does not write it, so a changed message
     * keeps the old converted text until the cache is set again.
     */
    private var mPreparedMessage: CharSequence? = null


    /**
     * Falls back to the bundled user_circle drawable when there is no avatar model or when
     * SpacesChatsApp.loadBitmap returns null for the thumbnail URL. A null result is therefore
     * only possible if decodeResource itself returns null.
     */
    val avatarBitmap: Bitmap?
        get() {
            if (getAvatarModel() == null) return BitmapFactory.decodeResource(SpacesChatsApp.instance!!.resources, R.drawable.user_circle)
            val bmp = SpacesChatsApp.loadBitmap(getAvatarModel()!!.thumbURL)
            if (bmp != null) return bmp
            return BitmapFactory.decodeResource(SpacesChatsApp.instance!!.resources, R.drawable.user_circle)

        }

    override fun getDateString(): String {
        return date!!
    }

    override fun isReceived(): Boolean {
        return dstType != 1
    }

    override fun getAttachments(): MutableList<AttachModel>? {
        return mAttachmentList
    }

    /**
     * Goes beyond equals. The base check must pass first, and then the outer id, text, avatar,
     * real name, real surname, attachment lists (through AppUtils.listsEqual) and online status
     * must all match. Name, date and the winner fields are not compared.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is ChatMessageModel) return false
        return if (super.areContentsTheSame(o))
            (getOuterId() == o.getOuterId()
                    && message == o.message
                    && mAvatar == o.mAvatar
                    && mRealName == o.mRealName
                    && mRealSurname == o.mRealSurname
                    && AppUtils.listsEqual(mAttachmentList, o.mAttachmentList)
                    && onlineStatus == o.onlineStatus)
        else false

    }

    /**
     * Identity rests on the outer id alone. Two models that both still hold -1 from init count as
     * equal whatever their content.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChatMessageModel) return false
        return other.getOuterId() == getOuterId()
    }

    /**
     * Orders by outer id: descending when both models have a non-empty roomName, ascending
     * otherwise. For ids 5 and 9, the first case puts 9 before 5. When either id is -1, it
     * compares the date strings lexicographically in the same direction, returning 0 only when the
     * hash codes match. Any other SortedModel type compares as 0.
     */
    override fun compareTo(another: SortedModel?): Int {
        if (another !is ChatMessageModel ) return 0
        if(!TextUtils.isEmpty(another.roomName) && !TextUtils.isEmpty(this.roomName))
            return if (getOuterId() == -1 || another.getOuterId() == -1) {
                if (hashCode() == another.hashCode()) {
                    0
                } else another.date!!.compareTo(this.date!!)
            } else another.getOuterId().compareTo(getOuterId())
        else
            return if (getOuterId() == -1 || another.getOuterId() == -1) {
                if (hashCode() == another.hashCode()) {
                    0
                } else this.date!!.compareTo(another.date!!)
            } else getOuterId().compareTo(another.getOuterId())
    }

    /**
     * Writes the base fields first, then this class's fields in a fixed order that unpack reads
     * back one for one. A field added here has to be added at the same position in unpack, or
     * every later read shifts.
     */
    override fun pack(stream: PackStream, constructor: Int): ChatMessageModel {
        super.pack(stream, constructor)
        stream.writeInt(roomId)
        stream.writeString(message)
        stream.writeString(mName)
        stream.writeInt(userId)
        stream.writeString(age)
        stream.writeString(mRealName)
        stream.writeString(mRealSurname)
        stream.writeBoolean(system)
        stream.writeBoolean(privateMessage)
        stream.writeBoolean(znayko)
        stream.writeBoolean(notInChat)
        stream.writeInt(dstType)
        stream.writeInt(dst)
        stream.writeString(dstName)
        stream.writeString(date)
        stream.writeString(mysiteUrl)
        stream.writeString(callModerUrl)
        stream.writeString(privateAnswerUrl)
        stream.writeString(addToBlacklistUrl)
        stream.writeBoolean(inMyBlacklist)
        stream.writeString(roomName)
        stream.writeBoolean(zags)
        stream.writeBoolean(viktorina)
        stream.writeString(hideAttachesURL)
        stream.writeString(revealAttachesURL)
        stream.writeBoolean(hiddenAttaches)

        // Presence flag: a lone false for null, otherwise true followed by the model's own packed
        // form. unpack reads this flag to decide whether to build the model.
        if (winnerOnlineStatus == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            winnerOnlineStatus!!.pack(stream)
        }

        if (winnerAvatar == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            winnerAvatar!!.pack(stream)
        }

        stream.writeString(winnerEarnedCoNaN)
        stream.writeString(winnerCountryShortName)
        stream.writeString(winnerEarnedTotalCoNaN)
        stream.writeString(winnerName)
        stream.writeBoolean(winnerBlocked)
        stream.writeInt(winnerGender)
        stream.writeInt(winnerAnswerCnt)

        if (city == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            city!!.pack(stream)
        }
        if (country == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            country!!.pack(stream)
        }
        if (onlineStatus == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            onlineStatus!!.pack(stream)
        }
        if (mAvatar == null) stream.writeBoolean(false) else {
            stream.writeBoolean(true)
            mAvatar!!.pack(stream)
        }

        // The count tells unpack how many AttachModel records follow. With 3 attachments it writes
        // 3, then three models each packed with constructor 0.
        stream.writeInt(mAttachmentList!!.size)
        for (attachModel in mAttachmentList!!) {
            attachModel.pack(stream, 0)
        }
        return this
    }

    /**
     * Mirrors pack field for field, handing the exception argument unchanged to every read. A
     * nested model is built only when its flag is true; otherwise the field keeps whatever it held
     * before.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ChatMessageModel {
        super.unpack(stream, readConstructor, exception)
        roomId = stream.readInt(exception)
        message = stream.readString(exception)
        mName = stream.readString(exception)
        userId = stream.readInt(exception)
        age = stream.readString(exception)
        mRealName = stream.readString(exception)
        mRealSurname = stream.readString(exception)
        system = stream.readBoolean(exception)
        privateMessage = stream.readBoolean(exception)
        znayko = stream.readBoolean(exception)
        notInChat = stream.readBoolean(exception)
        dstType = stream.readInt(exception)
        dst = stream.readInt(exception)
        dstName = stream.readString(exception)
        date = stream.readString(exception)
        mysiteUrl = stream.readString(exception)
        callModerUrl = stream.readString(exception)
        privateAnswerUrl = stream.readString(exception)
        addToBlacklistUrl = stream.readString(exception)
        inMyBlacklist = stream.readBoolean(exception)
        roomName = stream.readString(exception)
        zags = stream.readBoolean(exception)
        viktorina = stream.readBoolean(exception)
        hideAttachesURL = stream.readString(exception)
        revealAttachesURL = stream.readString(exception)
        hiddenAttaches = stream.readBoolean(exception)
        if (stream.readBoolean(exception))
            winnerOnlineStatus = OnlineStatusModel().unpack(stream, true, exception)

        if (stream.readBoolean(exception))
            winnerAvatar = PreviewPictureModel().unpack(stream, true, exception)

        winnerEarnedCoNaN = stream.readString(exception)
        winnerCountryShortName = stream.readString(exception)
        winnerEarnedTotalCoNaN = stream.readString(exception)
        winnerName = stream.readString(exception)
        winnerBlocked = stream.readBoolean(exception)
        winnerGender = stream.readInt(exception)
        winnerAnswerCnt = stream.readInt(exception)

        if (stream.readBoolean(exception))
            city = CityModel().unpack(stream, true, exception)
        if (stream.readBoolean(exception))
            country = CountryModel().unpack(stream, true, exception)
        if (stream.readBoolean(exception))
            onlineStatus = OnlineStatusModel().unpack(stream, true, exception)
        if (stream.readBoolean(exception))
            mAvatar = PreviewPictureModel().unpack(stream, true, exception)


        // Read attachments are appended to the existing list, so init must already have created
        // it, and any attachments already held stay in front of the read ones.
        val size = stream.readInt(exception)
        for (i in 0 until size) {
            val attach = AttachModel.readModel(stream, exception)
            mAttachmentList!!.add(attach)
        }
        return this
    }

    /**
     * Runs the base JSON parsing first, then rebuilds the attachment list and turns integer flags
     * into booleans. A JSONException is logged and the model is still returned.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // A JSON null, or a value that is not an object, leaves the current attachments
            // untouched. Only a real object clears the list before AppUtils.parseAttachmentList
            // refills it.
            if (json.has("attaches") && !json.isNull("attaches")) {

                val attaches = json.optJSONObject("attaches")
                if (attaches != null) {
                    getAttachments()!!.clear()
                    AppUtils.parseAttachmentList(attaches, getAttachments()!!)
                }
            }

            // Each flag here becomes true only for an integer above 0. "zags": 1 sets zags to
            // true, while 0, a missing key or a non-numeric value leaves the field as it was; none
            // of these lines ever sets a flag back to false.
            if (json.has("zags") && json.optInt("zags", 0) > 0)
                zags = true

            if (json.has("viktorina") && json.optInt("viktorina", 0) > 0)
                viktorina = true

            if (json.has("system") && json.optInt("system", 0) > 0)
                system = true

            if (json.has("in_my_blacklist") && json.optInt("in_my_blacklist", 0) > 0)
                inMyBlacklist = true

            if (json.has("hidden_attaches") && json.optInt("hidden_attaches", 0) > 0)
                hiddenAttaches = true

            if (json.has("private") && json.optInt("private", 0) > 0)
                privateMessage = true

            if (json.has("znayko") && json.optInt("znayko", 0) > 0)
                znayko = true

            if (json.has("not_in_chat") && json.optInt("not_in_chat", 0) > 0)
                notInChat = true

            // Every avatar present at this point is flagged isCornered, whether it came from this
            // JSON or was already held.
            if (mAvatar != null)
                mAvatar!!.isCornered = true
        }
        catch (e:JSONException){
            Logger.logError("CHAT MESSAGE MODEL ERROR ", e, "ERROR")
        }
        return this
    }


    override val type: Int
        get() = 20

    /**
     * Builds a new AuthorUserModel from the sender fields. The name goes through getName, so it
     * carries the getHtml result, and the online status object is the same instance this message
     * holds.
     */
    fun author(): AuthorUserModel {
        val model = AuthorUserModel()
        model.mId = userId
        model.name = getName()
        model.siteUrl = mysiteUrl
        model.mOnlineStatus = onlineStatus
        return model
    }

    /**
     * External attachments are not kept for chat messages: the getter returns a new empty list
     * each time, and the setter below ignores its value.
     */
    override fun getExternalAttachmentList(): List<ExternalAttachModel> {
        return ArrayList()
    }

    override fun setExternalAttachmentList(value: List<ExternalAttachModel>?) {}

    /**
     * Only false has an effect, setting dstType to 1. true leaves dstType unchanged, so this
     * method cannot switch a message back to received.
     */
    override fun setReceived(value: Boolean) {
        if (!value) dstType = 1
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    /**
     * init sets message to an empty string; a null message from JSON or unpack makes this
     * assertion throw.
     */
    override fun getText(): CharSequence? {
        return message!!
    }

    /**
     * Converts message once with AppUtils.toCharSequence and then returns the cached result until
     * setPreparedText replaces it.
     */
    override fun getPreparedText(): CharSequence? {
        if (mPreparedMessage == null) mPreparedMessage = AppUtils.toCharSequence(message)
        return mPreparedMessage!!
    }

    // The converted text as a property, for the rows that show it.
    val preparedText: CharSequence?
        @JvmName("preparedTextValue") get() = getPreparedText()

    override fun setPreparedText(s: CharSequence): BaseMessageModel {
        mPreparedMessage = s
        return this
    }

    override fun isReply(): Boolean {
        return false
    }

    override fun getReply(): BaseMessageModel? {
        return null
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list doubles the entries. A
     * null value, or a list that init has not yet created, throws.
     */
    override fun setAttachments(value: List<AttachModel>?) {
        mAttachmentList!!.addAll(value!!)
    }

    /**
     * Replies are not kept here: isReply always returns false and getReply returns null, so this
     * value is ignored.
     */
    override fun setReply(value: Boolean) {

    }

    /**
     * Creates a new ChatMessageView bound to this model on every call; no view is reused.
     */
    override fun display(context: Context): View? {
        val view = ChatMessageView(context)
        view.setModel(this)
        return view
    }

    override fun getAvatarModel(): PreviewPictureModel? {
        return mAvatar
    }

    // The avatar as a property, for the chat rows that size and show it.
    val avatarModel: PreviewPictureModel?
        @JvmName("avatarModelValue") get() = mAvatar

    /**
     * Resets fields to empty strings, zeros and nulls, and sets the outer id to -1, the value that
     * makes compareTo fall back to dates. It leaves system, privateMessage, znayko, notInChat,
     * inMyBlacklist, hiddenAttaches, mysiteUrl, callModerUrl, privateAnswerUrl, addToBlacklistUrl
     * and the prepared-text cache as they were.
     */
    override fun init() {
        super.init()
        setOuterId(-1)
        message = ""
        mName = ""
        onlineStatus = null
        userId = 0
        roomId = 0
        age = ""
        mRealName = ""
        mRealSurname = ""
        city = null
        country = null
        mAvatar = null
        // A new list replaces any previous one. This is the list that later appends in
        // setAttributes, unpack and setAttachments write into.
        this.mAttachmentList = ArrayList()
        dstType = 0
        dst = 0
        dstName = ""
        date = ""
        roomName = ""
        zags = false
        viktorina = false
        hideAttachesURL = ""
        revealAttachesURL = ""
        winnerOnlineStatus = null
        winnerAnswerCnt = 0
        winnerAvatar = null
        winnerEarnedCoNaN = ""
        winnerBlocked = false
        winnerCountryShortName = ""
        winnerEarnedTotalCoNaN = ""
        winnerGender = 0
        winnerName = ""
    }


    /**
     * Joins age and place: age "25" with city "Paris" gives "25, Paris". A city is used in
     * preference to a country, and the country name appears only when there is no city. With no
     * age, the result is just the place name or an empty string.
     */
    val additional: String
        get() {
            val sb = StringBuilder()
            if (!TextUtils.isEmpty(age)) {
                sb.append(age)
                // The separator depends only on a place model existing, not on its name being
                // non-empty.
                if (city != null || country != null) sb.append(", ")
            }
            if (city != null)
                sb.append(city!!.name)
            else if (country != null)
                sb.append(country!!.name)
            return sb.toString()
        }



    /**
     * Prefers the real name and surname joined by one space, using whichever of them is non-empty.
     * Only when both are empty does it fall back to getName. For example, real name "Anna" with an
     * empty surname gives "Anna".
     */
    val fullName: String
        get() {
            val sb = StringBuilder()
            if (TextUtils.isEmpty(getRealName()) && TextUtils.isEmpty(getRealSurname()))
                sb.append(getName())
            else {
                if (!TextUtils.isEmpty(getRealName()))
                    sb.append(getRealName())
                if (!TextUtils.isEmpty(getRealSurname())) {
                    if (!TextUtils.isEmpty(getRealName()))
                        sb.append(" ")
                    sb.append(getRealSurname())
                }
            }
            return sb.toString()
        }


    /**
     * Kotlin property over getName. Its JVM getter is renamed to nameValue so it does not clash
     * with the explicit getName function.
     */
    @get:JvmName("nameValue")
    val name: String
        get() = getName()

    /**
     * Returns whatever getHtml yields for "mName", converted to a String; the raw mName property
     * keeps the stored value.
     */
    fun getName(): String {
        return getHtml("mName").toString()
    }

    fun setName(name: String?) {
        mName = name
    }

    fun getRealName(): String {
        return getHtml("mRealName").toString()
    }

    fun setRealName(realName: String?) {
        this.mRealName = realName
    }


    fun getRealSurname(): String {
        return getHtml("mRealSurname").toString()
    }

    fun setRealSurname(realSurame: String?) {
        this.mRealSurname = realSurame
    }

    /**
     * Builds a throwaway CountryModel only to get the icon for winnerCountryShortName. If loading
     * that icon throws an IOException, it returns a ColorDrawable of R.color.transparent_15
     * instead.
     */
    fun winnerFlag(): Drawable? {
        return try {
            val country = CountryModel()
            country.shortName = winnerCountryShortName
            country.iconDrawable
        } catch (e: IOException) {
            ColorDrawable(SpacesChatsApp.getColor(R.color.transparent_15))
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel?> = ModelCreator<PJModel>(12)
    }
}
