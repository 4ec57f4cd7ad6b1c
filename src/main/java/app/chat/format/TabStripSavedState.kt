/*
 * Saved view state that appends one page int after the superclass state. The Parcel constructor
 * reads it in the same order, while the Parcelable constructor leaves page at 0 until the caller
 * sets it.
 */
package app.chat.format

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.tasks.ParcelableCreator

class TabStripSavedState : View.BaseSavedState {
    var page: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.page)
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.page = parcel.readInt()
    }

    constructor(state: Parcelable) : super(state)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabStripSavedState> = ParcelableCreator(14)
    }
}
