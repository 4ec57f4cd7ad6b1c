/*
 * Backs a text input field: it stores name, raw value, error, placeholder, label and maximum
 * length, maps them to JSON by annotation and packs them to a stream in declaration order. display
 * passes the whole model to a new TextInputView rather than copying single fields into it. value
 * gives the HTML form of rawValue, while setValue stores a raw string directly.
 */
package com.alladex.app.cyrinex.models

import app.attach.PackStream

import android.content.Context
import android.os.Parcelable
import android.view.View

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.views.base.TextInputView

class TextInputModel : BaseModel() {
    @JsonField(json = "name")
    var name: String = ""

    @JsonField(json = "value")
    var rawValue: String = ""

    @JsonField(json = "error")
    var error: String = ""

    @JsonField(json = "placeholder")
    var placeholder: String = ""

    @JsonField(json = "label")
    var label: String = ""

    @JsonField(json = "maxlength")
    var maxLength: Int = 0

    /**
     * The property name "rawValue" is looked up as a string, so renaming the field breaks this
     * getter.
     */
    val value: String
        get() = getHtml("rawValue").toString()

    /**
     * The text is stored unchanged, and no check against maxLength happens here.
     */
    fun setValue(mText: String) {
        rawValue = mText
    }

    override fun init() {
        super.init()

        name = ""
        rawValue = ""
        error = ""
        placeholder = ""
        label = ""
        maxLength = 0
    }

    override fun pack(stream: PackStream, constructor: Int): TextInputModel {
        super.pack(stream, constructor)
        stream.writeString(name)
        stream.writeString(rawValue)
        stream.writeString(error)
        stream.writeString(placeholder)
        stream.writeString(label)
        stream.writeInt(maxLength)

        return this
    }

    /**
     * Field order matches pack, with maxLength as the only int and last, so adding a field means
     * editing both methods in the same position.
     */
    override public fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): TextInputModel {
        super.unpack(stream, readConstructor, exception)
        name = stream.readString(exception)
        rawValue = stream.readString(exception)
        error = stream.readString(exception)
        placeholder = stream.readString(exception)
        label = stream.readString(exception)
        maxLength = stream.readInt(exception)

        return this
    }

    override fun display(context: Context): View {
        val view = TextInputView(context)
        view.setModel(this)
        return view
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
