/*
 * Collects form fields as MultipartParts in insertion order, starting with an Android=1 field, and
 * flags whether any field carries a file or uri so callers can choose multipart. Instances can be
 * copied, written to a Parcel as key/text pairs and rebuilt from one.
 */
package app.upload

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.tasks.ParcelCreator
import java.io.File

class RequestParams : Parcelable {
    val parts = ArrayList<MultipartPart>()
    var containsFile = false

    constructor() {
        add("Android", 1)
    }

    /**
     * The copy starts from its own Android part and skips the original's, so it holds exactly one.
     * Uri parts are shared as the same objects, and the other parts are rebuilt from their file or
     * value.
     */
    constructor(original: RequestParams) : this() {
        for (part in original.parts) {
            if (part.key != "Android") {
                if (part.uri != null) {
                    containsFile = true
                    parts.add(part)
                } else add(part.key, part.file ?: part.value!!)
            }
        }
    }

    /**
     * Reads a count and then that many key/value pairs in the order writeToParcel wrote them,
     * dropping the stored Android pair because this() already added one.
     */
    constructor(parcel: Parcel) : this() {
        val size = parcel.readInt()
        for (i in 0 until size) {
            val key = parcel.readString()!!
            val value = parcel.readString()!!
            if (key != "Android") add(key, value)
        }
    }

    fun addFile(uri: Uri, fileName: String?) {
        containsFile = true
        parts.add(MultipartPart(uri, "myFile", fileName))
    }

    fun add(key: String, obj: Any) {
        if (obj is File || obj is Uri) containsFile = true
        // A list adds one part per non-null element under the same key, so add("id", listOf(1,
        // null, 2)) gives id=1 and id=2. The file flag checks only the list itself, not its
        // elements.
        if (obj is Iterable<*>) {
            for (o in obj) {
                if (o == null) continue
                parts.add(MultipartPart(o, key, null))
            }
        } else parts.add(MultipartPart(obj, key, null))
    }

    fun removePart(key: String) {
        // Removes every part with that key, including each element added from a list.
        parts.removeAll { it.key == key }
    }

    // Other names the callers use for the parts, the file flag, add and removePart.
    val params: List<MultipartPart>
        get() = parts
    val entries: List<MultipartPart>
        get() = parts
    val multipart: Boolean
        get() = containsFile

    fun put(key: String, obj: Any) = add(key, obj)

    fun putString(key: String, value: String) = add(key, value)

    fun putInt(key: String, value: Int) = add(key, value)

    fun remove(key: String) = removePart(key)

    override fun toString(): String {
        val builder = StringBuilder()
        for (part in parts) {
            builder.append(part.key)
            if (part.file != null) builder.append("=[FILE];") else builder.append("=").append(part.value).append(";")
        }
        return builder.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(parts.size)
        for (part in parts) {
            out.writeString(part.key)
            // A file or uri is written as the text [FILE], so it comes back as a plain string value.
            out.writeString(if (part.file != null || part.uri != null) "[FILE]" else part.value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(7)
    }
}
