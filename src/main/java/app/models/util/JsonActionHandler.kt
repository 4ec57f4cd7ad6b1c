package app.models.util

import org.json.JSONObject

/**
 * Result callback with id and json as second parameter
 */
class JsonActionHandler private constructor(val modeId: Int) :
        (Int, JSONObject?) -> Unit {
    // Every mode ignores its arguments.
    override fun invoke(p1: Int, p2: JSONObject?) {
        when (modeId) {
            MODE_ZERO -> {
            }
            MODE_ONE -> {
            }
            else -> {
            }
        }
    }

    /**
     * The constructor is private, so these three instances are the only handlers; a mode other
     * than 0 or 1 takes the else branch.
     */
    companion object {

        private val MODE_ZERO = 0
        private val MODE_ONE = 1
        private val MODE_TWO = 2

        @JvmField
        val HANDLER_ZERO = JsonActionHandler(MODE_ZERO)

        @JvmField
        val HANDLER_ONE = JsonActionHandler(MODE_ONE)

        @JvmField
        val HANDLER_TWO = JsonActionHandler(MODE_TWO)

        // The handlers under the names the top counters' requests use.
        @JvmField
        val RESET_MAIL_EVENTS = HANDLER_ZERO

        @JvmField
        val TOP_COUNTS = HANDLER_ONE

    }

}
