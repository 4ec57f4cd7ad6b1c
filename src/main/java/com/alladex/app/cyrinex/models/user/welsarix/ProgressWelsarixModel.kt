/*
 * Carries one integer progress value for a user profile: the base class fills it from JSON, pack
 * and unpack move it through a PackStream after the base data, init resets it to zero, and display
 * shows it through a WelsarixProgressView bound to this model.
 */
package com.alladex.app.cyrinex.models.user.welsarix

import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.annotation.Keep
import app.welsarix.ui.WelsarixProgressView
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.BaseModel2
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONObject

@Keep
class ProgressWelsarixModel: BaseModel() {

    @JsonField(json = "progress")
    var progress = 0

    override fun setAttributes(json: JSONObject): ProgressWelsarixModel {
        super.setAttributes(json)
        return this
    }

    //[[---------------------------------- Pack/Unpack/Reset ----------------------------------]]

    override fun pack(stream: PackStream, constructor: Int) : ProgressWelsarixModel {
        super.pack(stream, constructor)
        stream.writeInt(progress)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean) : ProgressWelsarixModel {
        super.unpack(stream, readConstructor, exception)
        progress = stream.readInt(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    /**
     * Builds a new view on every call and binds it to this model through setModel.
     */
    override fun display(context: Context): View = WelsarixProgressView(context).also { it.setModel(this) }

    override fun init() {
        super.init()
        progress = 0
    }

    @Keep
    object Contract : BaseModel2() {
        /**
         * Equals the JSON key on the progress field, so code that refers to the key through this
         * constant stays in step with the annotation.
         */
        const val PROGRESS = "progress"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
