/*
 * Holds a single error message, read from the JSON key "text" or from a PackStream. display shows
 * it in an ErrorView inflated from the item_msg_info layout. pack writes the text after the base
 * class's data, and unpack reads it back from the same position.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

import app.chat.format.ErrorView

import app.attach.PackStream

import creator.ModelCreator

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import org.json.JSONObject

class ErrorModel : BaseModel {

    @JsonField(json = "text")
    var text: String? = null
        /**
         * Within this class, only unpack assigns the text directly.
         */
        private set


    constructor() : super()

    /**
     * The stream is dereferenced with !!, so a null stream throws NullPointerException.
     */
    constructor(stream: PackStream?, exception: Boolean) : super(stream!!, exception)

    constructor(attributes: String) : super(attributes)

    constructor(attributes: JSONObject) : super(attributes)

    /**
     * Adds nothing to the base parsing; it only narrows the return type to ErrorModel.
     */
    override fun setAttributes(json: JSONObject): ErrorModel {
        super.setAttributes(json)
        return this
    }

    override fun display(context: Context): View {
        val measureContainer = ErrorView(context)
        // The layout is attached to the container, so the findViewById below can find its text
        // view; textView must be set before setModel.
        LayoutInflater.from(measureContainer.context).inflate(R.layout.item_msg_info, measureContainer, true)
        measureContainer.textView = measureContainer.findViewById(R.id.text)
        measureContainer.setModel(this)
        return measureContainer
    }

    override fun pack(stream: PackStream, constructor: Int): ErrorModel {
        super.pack(stream, constructor)
        // The text goes last, matching the read order in unpack.
        stream.writeString(text)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ErrorModel {
        super.unpack(stream, readConstructor, exception)
        text = stream.readString(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
