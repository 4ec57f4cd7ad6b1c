/*
 * Holds an int and a nullable string for Android parcels; @JvmField exposes CREATOR as the static
 * field the platform looks up to read one back.
 */
package app.chat.async

import android.os.Parcel
import android.os.Parcelable

class ParcelModel : Parcelable {
	var number = 0
	var label: String? = null
	
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(number)
		out.writeString(label)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ParcelModel?> = ModelCreator()
	}
}
