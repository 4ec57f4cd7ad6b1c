package app.util

import app.attach.AppUtils

/**
 * Text work posted to the main thread; kind 3 copies text shared into the app to the clipboard.
 * A null text does nothing.
 */
class TextRunnable(val kind: Int, val text: CharSequence?) : Runnable {
    override fun run() {
        val value = text ?: return
        when (kind) {
            3 -> AppUtils.copyToClipboard(value, null)
        }
    }
}
