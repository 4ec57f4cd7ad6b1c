/*
 * Describes one text field of the biography editor: its title, name, maximum length, current
 * value, error text and two flags. JSON fills it through setAttributes and the @JsonField keys.
 * pack and unpack copy the seven fields through a PackStream in one fixed order, and display wraps
 * the model in a BiographyTextInputView.
 */
package com.alladex.app.cyrinex.models.user.welsarix.biography

import android.content.Context
import android.os.Parcelable
import android.view.View
import app.attach.PackStream
import app.biography.BiographyTextInputView
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

class BiographyTextInputModel : BaseModel() {

    @JsonField(json = "title")
    var title: String = ""
    @JsonField(json = "name")
    var name: String = ""
    @JsonField(json = "maxlength")
    var maxLength: Int = 0
    @JsonField(json = "value")
    var value: String = ""
    @JsonField(json = "error")
    var error: String = ""
    @JsonField(json = "extended")
    var extended: Boolean = false
    @JsonField(json = "is_hidden")
    var isHidden: Boolean = false

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // Both flags are read as numbers: a positive value such as 1 sets them, while 0, a
            // negative value or a missing key leaves them false.
            extended = json.optInt("extended", 0) > 0
            isHidden = json.optInt("is_hidden", 0) > 0
        } catch (je: JSONException) {
            Logger2.log("BIOGRAPHY TEXT INPUT MODEL ERROR ", je, "ERROR")
        }
        return this
    }

    /**
     * The seven values are written in the order unpack reads them, so a change to one side must be
     * made on the other as well.
     */
    override fun pack(stream: PackStream, constructor: Int): BiographyTextInputModel {
        super.pack(stream, constructor)
        stream.writeString(title)
        stream.writeString(name)
        stream.writeInt(maxLength)
        stream.writeString(value)
        stream.writeString(error)
        stream.writeBoolean(extended)
        stream.writeBoolean(isHidden)
        return this
    }

    /**
     * A mismatch in type or order with pack shifts every later read, for example reading
     * maxLength's int where a string is expected.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BiographyTextInputModel {
        super.unpack(stream, readConstructor, exception)
        title = stream.readString(exception)
        name = stream.readString(exception)
        maxLength = stream.readInt(exception)
        value = stream.readString(exception)
        error = stream.readString(exception)
        extended = stream.readBoolean(exception)
        isHidden = stream.readBoolean(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun display(context: Context): View {
        val biographyTextInput = BiographyTextInputView(context)
        biographyTextInput.setModel(this)
        return biographyTextInput
    }

    /**
     * Resets every field to the default given in its declaration, so a reused instance carries no
     * earlier value, error or flag.
     */
    override fun init() {
        super.init()
        title = ""
        name = ""
        maxLength = 0
        value = ""
        error = ""
        extended = false
        isHidden = false
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
