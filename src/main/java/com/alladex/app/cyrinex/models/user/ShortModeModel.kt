/*
 * A short-mode setting holding a flag and a section number, filled from JSON and shown on screen
 * through a ModeSelectView given this model.
 */
package com.alladex.app.cyrinex.models.user

import android.content.Context
import android.os.Parcelable
import android.view.View
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import ui.users.ModeSelectView

class ShortModeModel : BaseModel() {
    @JsonField(json = "short")
    var short = false

    @JsonField(json = "section")
    var section = 0

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // Set from the raw number: 1 or higher gives true, while 0, a missing key or a
            // non-number gives false.
            short = json.optInt("short", 0) > 0
        } catch (e: JSONException) {
            Logger2.log("SHORT MODE MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    override fun init() {
        super.init()
        short = false
        section = 0
    }

    /**
     * Each call builds a fresh ModeSelectView and passes it this model.
     */
    override fun display(context: Context): View {
        val view = ModeSelectView(context)
        view.setModel(this)
        return view
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
		val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
