package app.tasks

import android.os.Parcel
import android.os.Parcelable
import app.chat.format.PageItem
import app.chat.format.TabStripSavedState

/**
 * The CREATOR of the parcelables that are not models: kind 13 makes a PageItem (a breadcrumb of
 * the action bar), kind 14 the saved state of the tab strip.
 */
class ParcelableCreator<T>(val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = when (kind) {
        13 -> PageItem(parcel)
        14 -> TabStripSavedState(parcel)
        else -> throw IllegalArgumentException("No parcelable of kind $kind")
    } as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = when (kind) {
        13 -> arrayOfNulls<PageItem>(size)
        14 -> arrayOfNulls<TabStripSavedState>(size)
        else -> throw IllegalArgumentException("No parcelable of kind $kind")
    } as Array<T>
}
