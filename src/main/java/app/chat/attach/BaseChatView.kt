package app.chat.attach

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The base of the list rows and attachment views that an adapter creates by view type and binds
 * later: a container that holds the row's content.
 */
open class BaseChatView : FrameLayout {
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
}
