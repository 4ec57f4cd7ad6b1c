package creator

import android.os.Parcel
import android.os.Parcelable
import com.alladex.app.cyrinex.models.base.PJModel

/**
 * The CREATOR every model shares. A model's Parcel starts with its class name (see
 * PJModel.writeToParcel), so one creator can make any model: it makes the named class and lets it
 * read the rest. The models pass 12, the kind that stands for models; it picks no other body.
 */
class ModelCreator<T : PJModel?>(val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T {
        val type = Class.forName(parcel.readString()!!, true, PJModel::class.java.classLoader)
        val constructor = type.getDeclaredConstructor()
        constructor.isAccessible = true
        val model = constructor.newInstance() as PJModel
        model.readFromParcel(parcel)
        return model as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = arrayOfNulls<PJModel>(size) as Array<T>
}
