/*
 * Error callback for API requests that logs the failed status code under the "JSON" tag. The three
 * shared instances differ only in source, and every source value writes the same line, e.g. code
 * 500 logs "Api Query die 500".
 */
package app.chat.notify

import android.util.Log
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ApiErrorLogger(
    arity: Int,
    val source: Int
) : Lambda<Unit>(arity), (Int, JSONObject) -> Unit {

    override fun invoke(code: Int, response: JSONObject) {
        val detail = "Api Query die $code"
        when (source) {
            0 -> {
                Log.e("JSON", detail)
            }
            1 -> {
                Log.e("JSON", detail)
            }
            else -> {
                Log.e("JSON", "Api Query die " + code.toString())
            }
        }
    }

    companion object {
        @JvmField
        val FIRST = ApiErrorLogger(2, 0)

        @JvmField
        val SECOND = ApiErrorLogger(2, 1)

        @JvmField
        val THIRD = ApiErrorLogger(2, 2)
    }
}
