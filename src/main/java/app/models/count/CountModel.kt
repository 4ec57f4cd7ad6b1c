package app.models.count

import android.graphics.drawable.Drawable
import android.view.View

/**
 * A list row with a name, an icon and a count, as ModelItemView shows it: the count is shown only
 * when needCount is true, and a tap goes to onClickListener.
 */
interface CountModel {
    val needCount: Boolean
    val count: Int
    val onClickListener: View.OnClickListener?
    val name: String?
    val iconDrawable: Drawable?
}
