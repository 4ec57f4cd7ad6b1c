/*
 * Holds the paging offset and limit, an API prefix and a JSON-encoded parameter string that
 * PlaylistModel.load turns into a request. After init the numbers are zero and the strings are
 * empty rather than null.
 */
package com.alladex.app.cyrinex.models

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import org.json.JSONException
import org.json.JSONObject

class PlaylistOptionsModel : BaseModel {
    @JsonField(json = "offset")
    var offset = 0

    @JsonField(json = "limit")
    var limit = 0

    @JsonField(json = "prefix")
    var prefix: String? = null

    @JsonField(json = "params")
    var params: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        offset = 0
        limit = 0
        prefix = ""
        params = ""
    }

    @Throws(JSONException::class)
    fun paramsObj(): JSONObject {
        return JSONObject(params!!)
    }

    constructor() : super() {}
    constructor(attributes: JSONObject) : super(attributes) {}
}
