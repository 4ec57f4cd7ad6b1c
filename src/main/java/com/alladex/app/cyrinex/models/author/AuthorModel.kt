/*
 * Adds two styled text fields, an additional line and a prefix, to the base model and carries them
 * through packing. init sets both to empty spannables. pack writes them as plain strings after the
 * base fields, and unpack reads them back in the same order, so a pack and unpack round trip keeps
 * their text but drops any spans.
 */
package com.alladex.app.cyrinex.models.author

import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel

open class AuthorModel : BaseModel() {

    var authorAdditional: Spannable? = null
    var authorPrefix: Spannable? = null

    override fun init() {
        super.init()
        authorAdditional = SpannableString("")
        authorPrefix = SpannableString("")
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun pack(stream: PackStream, constructor: Int): AuthorModel {
        super.pack(stream, constructor)
        // The order must match unpack: base fields first, then authorAdditional, then
        // authorPrefix.
        stream.writeString(authorAdditional.toString())
        stream.writeString(authorPrefix.toString())
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): AuthorModel {
        super.unpack(stream, readConstructor, exception)
        authorAdditional = SpannableString(stream.readString(true))
        authorPrefix = SpannableString(stream.readString(true))
        return this
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
