/*
 * Rebuilds a ParcelModel by reading number then label, the order writeToParcel writes them; the
 * orders must change together.
 */
package app.chat.async

import android.os.Parcel
import android.os.Parcelable

class ModelCreator : Parcelable.Creator<ParcelModel?> {
	override fun createFromParcel(parcel: Parcel): ParcelModel? {
		val model = ParcelModel()
		model.number = parcel.readInt()
		model.label = parcel.readString()
		return model
	}

	override fun newArray(size: Int): Array<ParcelModel?> {
		return arrayOfNulls(size)
	}
}
