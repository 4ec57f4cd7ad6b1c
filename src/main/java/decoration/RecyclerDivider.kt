package decoration

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.DividerItemDecoration
import java.lang.ref.WeakReference

/**
 * The contact list's row divider: androidx's divider decoration in the list's orientation, which
 * also keeps a weak reference to the drawable it was given.
 */
class RecyclerDivider(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
    var drawableRef: WeakReference<Drawable>? = null
}
