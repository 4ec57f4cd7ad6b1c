/*
 * Shared base for the file and folder pick models: it adds the JSON-mapped type field to BaseModel
 * and resets it to 0 in init, and subclasses extend init with their own defaults after calling
 * super.init.
 */
package com.alladex.app.cyrinex.models.files.pick

import android.os.Parcel
import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField

import org.json.JSONObject

abstract class BaseFilePickModel : BaseModel {
    
    @JsonField(json = "type")
    var type: Int = 0
    
    constructor(attributes: JSONObject?) : super(attributes)
    
    constructor(): super()
    
    /**
     * The parcel must be non-null; a null one throws at the !! before BaseModel reads it.
     */
    constructor(parcel: Parcel?): super(parcel!!)
    
    override fun init() {
        super.init()
        type = 0
    }
    
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
    
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
