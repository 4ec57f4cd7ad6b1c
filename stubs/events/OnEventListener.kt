// Stand-in for app measurement's OnEventListener: told of each logged event.
package events

import android.os.Bundle

fun interface OnEventListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?, timestampMillis: Long)
}
