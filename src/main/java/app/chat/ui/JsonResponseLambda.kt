/*
 * A callback on an int and a JSON object whose invoke ignores both; the two shared instances
 * differ only in id.
 */
package app.chat.ui

import org.json.JSONObject

class JsonResponseLambda(private val id: Int) : Function2<Int, JSONObject, Unit> {
    companion object {
        val IGNORE_RESPONSE = JsonResponseLambda(0)
        val IGNORE_RESPONSE_ALT = JsonResponseLambda(1)
    }

    override fun invoke(i: Int, jsonObject: JSONObject) {
    }
}
