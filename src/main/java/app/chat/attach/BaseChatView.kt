package app.chat.attach

import android.content.Context
import android.widget.FrameLayout

/**
 * The base of the attachment rows and tiles (files, music, pictures, search results): each one
 * inflates its own layout into this frame.
 */
open class BaseChatView(context: Context?) : FrameLayout(context!!)
