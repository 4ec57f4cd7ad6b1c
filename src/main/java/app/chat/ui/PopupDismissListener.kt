/*
 * On popup dismissal, resets the composer root's bottom margin to zero and lays it out again; the
 * margin step is skipped when the root's params are not margin params.
 */
package app.chat.ui

import android.view.ViewGroup
import android.widget.PopupWindow

class PopupDismissListener(
    val owner: ChatComposerBase
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        val root = owner.rootLayout
        val params = root?.layoutParams as? ViewGroup.MarginLayoutParams
        params?.bottomMargin = 0
        root?.requestLayout()
    }
}
