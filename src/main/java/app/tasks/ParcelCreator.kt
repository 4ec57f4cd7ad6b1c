package app.tasks

import android.os.Parcel
import android.os.Parcelable
import app.upload.RequestParams

/**
 * The Parcelable creator of the parcelable classes that name it; kind picks the class
 * (7: RequestParams).
 */
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any?> {
    override fun createFromParcel(parcel: Parcel): Any? {
        return when (kind) {
            7 -> RequestParams(parcel)
            else -> null
        }
    }

    override fun newArray(size: Int): Array<Any?> {
        return when (kind) {
            7 -> arrayOfNulls<RequestParams>(size) as Array<Any?>
            else -> arrayOfNulls(size)
        }
    }
}
