/*
 * Base for list models that can be filled from JSON, a Parcel or a PackStream, shown as a view,
 * sorted and compared. Every constructor first runs init through the primary constructor, then
 * loads data from its source. Fields marked @HtmlField are converted into a per-instance weak
 * cache when attributes are set or a parcel is read, and getHtml reads them back by field name
 * through reflection. Identity rests on the outer id, with -1 meaning unset. pack and unpack form
 * a chain in which each subclass writes its fields after its parent's and reads them in the same
 * order.
 */
package com.alladex.app.cyrinex.models.base

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import app.attach.AppUtils
import app.attach.BufferHandle
import app.attach.BufferPool
import app.attach.ListItem
import app.attach.PackStream
import app.chat.callbacks.PagedRecyclerAdapter
import creator.ModelCreator
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.WeakHashMap
import org.json.JSONException
import org.json.JSONObject

@Keep
abstract class BaseModel() : PJModel(), SortedModel {

    @JsonField(json = "nid")
    private var mId: Int = 0
    @JsonField(json = "hash")
    var userHash = 0
    /**
     * Tag written first by pack and read back by unpack when readConstructor is true.
     */
    @JvmField
    protected var constructor = C_DEFAULT
    /* SERVICE FIELDS ONLY */
    var adapter: WeakReference<PagedRecyclerAdapter> = WeakReference(null)
    /**
     * Held for the SortedModel interface; compareTo here does not use it.
     */
    private var sortValue = 0.0
    // Cache of parsed HTML values keyed by their source string
    private var mHtmls: WeakHashMap<String, CharSequence>? = WeakHashMap()
    override fun getOuterId(): Int
        = mId

    /**
     * Runs before any secondary constructor body, so data loaded by those constructors lands on
     * freshly reset fields; init is open, so a subclass override runs here as well.
     */
    init {
        init()
    }

    constructor(stream: PackStream, exception: Boolean) : this() {
        unpack(stream, true, exception)
    }

    /**
     * Malformed JSON is printed and ignored, leaving the model in its init state; null skips
     * parsing entirely.
     */
    constructor(string: String?) : this() {
        if (string != null) {
            try {
                setAttributes(JSONObject(string))
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }

        }
    }

    /**
     * Null becomes an empty object, so setAttributes and its HTML prewarming still run.
     */
    constructor(attributes: JSONObject?) : this() {
        setAttributes(attributes ?: JSONObject())
    }

    constructor(`in`: Parcel) : this() {
        readFromParcel(`in`)
    }

    /**
     * Walks from the runtime class up through each superclass looking for a declared field with
     * this name, so private fields of subclasses are found; returns empty if no class in the chain
     * declares it.
     */
    fun getHtml(fieldName: String): CharSequence {
        var type: Class<*>? = this.javaClass
        var field: Field
        var htmlString: CharSequence?

        while (type != null) {
            try {
                field = type.getDeclaredField(fieldName)
                htmlString = getHtml(field)
                if (htmlString != null){
                    return htmlString
                } else {
                    throw IOException("Bad HTML field $fieldName")
                }
            } catch (ignored: Exception) { }

            type = type.superclass
        }
        return ""
    }

    /**
     * Null or empty values give an empty result. Otherwise the value's string form is the cache
     * key: on a miss it is converted with AppUtils.toCharSequence and stored, and later calls with
     * the same string reuse it. Any reflection error is printed and yields empty.
     */
    fun getHtml(field: Field): CharSequence? {
        try {
            field.isAccessible = true
            val currentValue = field.get(this)
            val strHTML: String = currentValue?.toString() ?: ""
            if (TextUtils.isEmpty(strHTML)) {
                return ""
            }
            // A WeakHashMap lets an entry disappear once its key string is no longer held
            // elsewhere, after which the next call converts it again.
            var chSeq: CharSequence? = mHtmls!![strHTML]
            if (chSeq == null) {
                chSeq = AppUtils.toCharSequence(strHTML)
                mHtmls!![strHTML] = chSeq
            }
            return chSeq
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    open fun init() {
        mId = -1
        userHash = C_DEFAULT
    }

    /**
     * Unless the stored value equals C_DEFAULT (0), hashCode returns it from now on instead of
     * deriving a hash from the id.
     */
    fun registerUserHashCode() {
        this.userHash = super.hashCode()
    }

    fun setHtmls() {
        // Only fields declared on the runtime class itself are scanned, not those of its
        // superclasses; each marked field is converted now so later getHtml calls hit the cache.
        val fields = this.javaClass.declaredFields!!
        for (f in fields) {
            if (f.getAnnotation(HtmlField::class.java) != null) {
                getHtml(f)
            }
        }
    }

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        setHtmls()
        return this
    }

    override fun setOuterId(value: Int) {
        mId = value
    }

    open fun display(context: Context): View? {
        return null
    }

    open fun display(context: Context, parent: ViewGroup?): View? {
        return null
    }

    open fun save(): Boolean {
        return false
    }

    open fun update(): Boolean {
        return false
    }

    open fun inlineToString(): String {
        return attributes.toString()
    }

    open fun getNameForMultiCheck(): String {
        return ""
    }

    open fun getItemActions(listFrom: Int): List<ListItem> {
        return ArrayList()
    }

    override fun attachToAdapter(adapter: PagedRecyclerAdapter) {
        this.adapter = WeakReference(adapter)
    }

    fun getAdapter(): PagedRecyclerAdapter? {
        return adapter.get()
    }

    override fun getSortValue(): Double {
        return  this.sortValue
    }

    override fun setSortValue(sortValue: Double) {
        this.sortValue = sortValue
    }

    fun getString(): CharSequence {
        return ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    open fun cloneOrNull(): BaseModel? {
        try {
            return this.clone() as BaseModel
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            return null
        }

    }

    fun pack(stream: PackStream): BaseModel {
        return pack(stream, BaseModel.C_DEFAULT)
    }

    open fun pack(stream: PackStream, constructor: Int): BaseModel {
        stream.writeInt(constructor)
        return this
    }

    fun unpack(stream: PackStream): BaseModel {
        // Reads with both readConstructor and exception set to true.
        return unpack(stream, true, true)
    }

    /**
     * When readConstructor is false no tag is read from the stream and constructor keeps its
     * current value.
     */
    open fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BaseModel {
        if (readConstructor) {
            constructor = stream.readInt(exception)
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            // An object that is not a BaseModel is never equal. If either id is unset (-1),
            // equality falls back to a matching hash or identity.
            other !is BaseModel -> false
            outerId == -1 || other.outerId == -1 -> other.hashCode() == hashCode() || this === other
            else -> outerId == other.outerId && javaClass == other.javaClass
        }
    }

    /**
     * A recorded userHash wins. Otherwise the id, or the superclass hash when the id is -1, is
     * multiplied by 27 and 27 is added; for example id 5 gives 5 * 27 + 27 = 162.
     */
    override fun hashCode(): Int {
        if (userHash != C_DEFAULT) {
            return userHash
        } else {
            var result = (if (outerId != -1) outerId else super.hashCode()) * HASH_PRIME
            result += HASH_PRIME
            return result
        }
    }

    /**
     * Null gives -1. Ids are compared when both are set or the hashes differ; with an unset id and
     * equal hashes the two count as equal. Example: ids -1 and 4 with different hashes give -1.
     */
    override fun compareTo(another: SortedModel?): Int {
        if (another == null)
            return -1
        return if (outerId != -1 && another.outerId != -1 || hashCode() != another.hashCode()) {
            if (outerId > another.outerId) 1 else if (outerId == another.outerId) 0 else -1
        } else {
            0
        }
    }

    /**
     * Packs into a BufferHandle in counting mode, takes the size it tallied, and adds the fixed
     * OBJECT_SIZE of 800.
     */
    fun getObjectSize(): Int {
        val buffer = BufferHandle()
        buffer.size = 0
        buffer.isCounting = true
        pack(buffer)
        return OBJECT_SIZE + buffer.size
    }

    override fun areContentsTheSame(o: Any): Boolean {
        return this == o
    }

    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)
        // The HTML cache is filled again because a parcel restores only the raw field values.
        setHtmls()
    }

    companion object {
        const val INIT_ID = -1
        const val C_DEFAULT = 0
        const val HASH_PRIME: Int = 27
        private const val OBJECT_SIZE: Int = 800
        @JvmField
        var buffersStorage: BufferPool = BufferPool()
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        // The rows of an actions dialog: each item's label beside its icon, tinted with its colour.
        fun createActionsAdapter(context: Context, items: List<ListItem>): android.widget.ListAdapter =
            object : android.widget.ArrayAdapter<ListItem>(context, android.R.layout.simple_list_item_1, items) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = super.getView(position, convertView, parent) as android.widget.TextView
                    val item = getItem(position)!!
                    row.text = item.text
                    // priority is used as the icon's drawable resource and flags as its tint
                    // colour resource; a zero skips the icon or the tint. mutate gives this row
                    // its own drawable state, so tinting it does not change other users of the
                    // same drawable.
                    val icon = if (item.priority != 0) AppUtils.getDrawable(item.priority).mutate() else null
                    if (icon != null && item.flags != 0) icon.setTint(AppUtils.getColor(item.flags))
                    row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                    // Puts 12 dp between the icon and the label.
                    row.compoundDrawablePadding = AppUtils.dpToPxInt(12)
                    return row
                }
            }
    }
}
