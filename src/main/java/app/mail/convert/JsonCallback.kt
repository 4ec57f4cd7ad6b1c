/*
 * A two-argument function whose kinds, 0 and 1, both only cast the first argument to Number and
 * the second to JSONObject, throwing ClassCastException on other types and returning Unit.
 */
package app.mail.convert

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class JsonCallback(private val kind: Int) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                (p1 as Number).toInt()
                p2 as JSONObject
            }
            else -> {
                (p1 as Number).toInt()
                p2 as JSONObject
            }
        }
    }

    companion object {
        /**
         * These are shared instances that differ only by kind, and invoke behaves the same for
         * either.
         */
        val ErrorStatus: JsonCallback = JsonCallback(0)
        val HHMMSS: JsonCallback = JsonCallback(1)

        // The error status callback under the name the contact's requests use.
        val INSTANCE: JsonCallback = ErrorStatus
    }
}
