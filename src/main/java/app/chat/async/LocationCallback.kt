/*
 * Turns a raw (Any, Any?) response into a call on callback, choosing the parse by mode. Mode 0
 * hides the progress indicator and passes the response's code with a value derived from the
 * response. Any other mode turns the countries and cities arrays into CountryModel and CityModel
 * lists and passes both.
 */
package app.chat.async

import app.attach.AppUtils
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.models.base.BaseModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocationCallback(
        private val callback: (Any, Any?) -> Unit,
        private val mode: Int
) : (Any, Any?) -> Unit {

    override fun invoke(p0: Any, p1: Any?) {
        (p0 as Number).toInt()
        val response = p1 as JSONObject?
        when (mode) {
            0 -> {
                AppUtils.hideProgress()
                // A null response, or one whose code cannot be read as an int, ends here without
                // calling callback.
                if (response != null) {
                    try {
                        val value = response.getInt("code")
                        callback.invoke(value, com.bumptech.glide.e_2.w(response))
                    } catch (e: JSONException) {
                        return
                    }
                }
            }
            else -> {
                // Both arrays must be present: getJSONArray throws JSONException for a missing
                // key, and a null response fails here, so callback is not reached in either case.
                var jsonArray: JSONArray? = response!!.getJSONArray("countries")
                var len = jsonArray?.length()
                val models: MutableList<BaseModel> = arrayListOf()
                (0 until len!!).map {
                    val countryModel: BaseModel = CountryModel()
                    countryModel.setAttributes(jsonArray?.getJSONObject(it)!!)
                    models.add(countryModel)
                }
                jsonArray = response.getJSONArray("cities")
                len = jsonArray!!.length()
                val cityModels: MutableList<BaseModel> = ArrayList()
                (0 until len).map {
                    val cityModel: BaseModel = CityModel()
                    cityModel.setAttributes(jsonArray!!.getJSONObject(it))
                    cityModels.add(cityModel)
                }
                callback.invoke(models, cityModels)
            }
        }
    }
}
