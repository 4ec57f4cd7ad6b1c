package app.chat.format

import android.content.Context
import android.widget.FrameLayout

/**
 * A header row of a list: a plain container that holds one view (a button, the search field),
 * added to the adapter's headers as a whole.
 */
open class ContainerView(context: Context) : FrameLayout(context)
