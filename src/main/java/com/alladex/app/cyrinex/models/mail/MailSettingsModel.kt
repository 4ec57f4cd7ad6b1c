/*
 * Holds the user's mail settings mapped from JSON: BaseModel fills the annotated fields, then
 * setAttributes reinterprets the four flags from numeric values, and init gives defaults of false,
 * access 0 and an empty accessValues list.
 */
package com.alladex.app.cyrinex.models.mail

import logging.Logger2

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.CheckBoxModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField

import org.json.JSONException
import org.json.JSONObject

class MailSettingsModel : BaseModel {

    constructor()

    @JsonField(json = "antispam")
    var antispam: Boolean = false

    @JsonField(json = "emailShield")
    var emailShield: Boolean = false

    @JsonField(json = "systemEmails")
    var systemEmails: Boolean = false


    @JsonField(json = "access")
    var access: Int = 0

    @JsonField(json = "accessValues")
    var accessValues: ArrayList<CheckBoxModel>? = null

    @JsonField(json = "dating")
    var dating: Boolean = false


    /**
     * The flags arrive as numbers, so each one is set true only when its key exists and optInt
     * gives a value above 0; e.g. "dating": 1 turns dating on, while 0 or a missing key leaves the
     * value already set by init or the base mapping.
     */
    override fun setAttributes(json: JSONObject): MailSettingsModel {
        super.setAttributes(json)

        try {
            if(json.has("antispam") && json.optInt("antispam", 0) > 0){
                antispam = true
            }
            if(json.has("emailShield") && json.optInt("emailShield", 0) > 0){
                emailShield = true
            }
            if(json.has("systemEmails") && json.optInt("systemEmails", 0) > 0){
                systemEmails = true
            }
            if(json.has("dating") && json.optInt("dating", 0) > 0){
                dating = true
            }
        }catch (e: JSONException){ Logger2.log("MAIL SETTINGS MODEL ", e, "ERROR")}


        return this
    }

    override fun init() {
        super.init()
        antispam = false
        emailShield = false
        systemEmails = false
        access = 0
        accessValues  = arrayListOf()
        dating = false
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
