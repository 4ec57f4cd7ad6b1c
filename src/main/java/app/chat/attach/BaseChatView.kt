package app.chat.attach

import android.content.Context
import android.widget.FrameLayout

/**
 * The base of the chat's list row and attachment views (file, music, picture tiles): a frame that
 * inflates its own layout into itself and is held by the row's view holder.
 */
open class BaseChatView(context: Context?) : FrameLayout(context!!)
