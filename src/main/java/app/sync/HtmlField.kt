/*
 * Callback that hides the progress indicator when a request completes. The shared withResponse and
 * withoutResponse instances behave the same and ignore their arguments.
 */
package app.sync

import org.json.JSONObject

class HtmlField(val type: Int) : Function2<Int, JSONObject?, Unit> {
    companion object {
        @JvmField
        val withResponse = HtmlField(0)
        @JvmField
        val withoutResponse = HtmlField(1)
    }

    override fun invoke(htmlText: Int, response: JSONObject?) {
        when (type) {
            0 -> {
                app.attach.AppUtils.hideProgress()
            }

            else -> {
                app.attach.AppUtils.hideProgress()
            }
        }
    }
}
