/*
 * Holds a message box's severity and text, packs them after the base fields and reads them back in
 * the same order, and builds a MessageBoxView bound to itself for display. Severity picks a text
 * color and a background color through two when tables, and any value other than 1, 2 or 3 takes
 * the fallback branch. customText is neither packed nor mapped to JSON, so it does not survive a
 * pack and unpack round trip.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.MessageBoxView
import org.json.JSONObject
import creator.ModelCreator
import app.attach.PackStream

class MessageBoxModel : BaseModel {
    @JsonField(json = "severity")
    var severity: Int = 0

    @JsonField(json = "text")
    var text: String? = null

    var customText: CharSequence? = null


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Writes the base fields first, then severity, then text; unpack must read in this same order
     * or every later field shifts.
     */
    override fun pack(stream: PackStream, constructor: Int): MessageBoxModel {
        super.pack(stream, constructor)
        stream.writeInt(severity)
        stream.writeString(text)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): MessageBoxModel {
        super.unpack(stream, readConstructor, exception)
        severity = stream.readInt(exception)
        text = stream.readString(exception)
        return this
    }

    override fun display(context: Context): View {
        val mbv = MessageBoxView(context)
        mbv.setModel(this)
        return mbv
    }

    fun getTextColor() : Int
    {
        // Severity 1 and every unmatched value, including the default 0, return the same integer,
        // so an unknown severity gets the same text color as severity 1.
        return when( severity )
        {
            1 -> 2131099761
            2 -> 2131100688
            3 -> 2131099860
            else -> 2131099761
        }
    }

    fun getBackColor() : Int
    {
        // Returns R.color resource ids rather than resolved colors; unknown severities, including
        // the default 0, get R.color.Grey.
        return when( severity )
        {
            1 -> R.color.md_blue_800
            2 -> R.color.md_yellow_100
            3 -> R.color.md_red_400
            else -> R.color.Grey
        }
    }

    constructor() : super() {}
    constructor(attributes: JSONObject) : super(attributes) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
