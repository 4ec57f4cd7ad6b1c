/*
 * Holds one parcelable entry: a numeric index, HTML text, a subtitle and a clickable flag, plus a
 * command lambda that is never parcelled. writeToParcel writes the four fields in a fixed order,
 * and the Parcel constructor reads them back in that same order, so both must change together.
 */
package app.chat.format

import android.os.Parcel
import android.os.Parcelable
import app.tasks.ParcelableCreator

class PageItem : Parcelable {
    /**
     * Not written to the parcel, so an item recreated from a Parcel always has a null command.
     */
    var command: Function0<*>? = null

    val index: Int
    val text: String?
    val subtitle: String?
    val clickable: Boolean

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // text!! throws if text is null; the same holds in writeToParcel.
        return "${this.index.toString()}:  ${androidx.core.text.HtmlCompat.fromHtml(this.text!!, 0).toString()}, ${this.subtitle}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.index)
        // Stores HtmlCompat.fromHtml's result, not the raw text, so a parcel round trip carries the converted
        // form.
        parcel.writeString(androidx.core.text.HtmlCompat.fromHtml(this.text!!, 0).toString())
        parcel.writeString(this.subtitle)
        parcel.writeInt(if (this.clickable) 1 else 0)
    }

    constructor(text: String?, count: Int, singular: String?, clickable: Boolean) : super() {
        this.index = count
        this.text = text
        this.subtitle = singular
        this.clickable = clickable
    }

    constructor(parcel: Parcel) : super() {
        this.index = parcel.readInt()
        this.text = parcel.readString()
        this.subtitle = parcel.readString()
        // The flag is written as 1 or 0, so any positive int reads back as true.
        this.clickable = parcel.readInt() > 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageItem> = ParcelableCreator(13)
    }
}
