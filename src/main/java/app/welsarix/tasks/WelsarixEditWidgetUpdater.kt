/*
 * A Runnable that re-applies a changed field model to its view inside the edit fragment's
 * container. It looks up the child at index, unwrapping a FrameLayout to its first child, and
 * applies the model only if the view's type and name match the model. The kind selects the field
 * type: text input (0), radio group (1) or date picker (anything else). A missing container, a
 * missing child or any mismatch ends the run silently, so a stale index cannot push the model into
 * the wrong view.
 */
package app.welsarix.tasks

import android.widget.FrameLayout
import app.widgets.ListItemView as WidgetBase
import com.alladex.app.cyrinex.models.DatePickerModel
import com.alladex.app.cyrinex.models.RadioGroupModel
import com.alladex.app.cyrinex.models.TextInputModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.views.base.DatePicker
import com.alladex.app.cyrinex.views.base.TextInputView

class WelsarixEditWidgetUpdater(
    private val fragment: WelsarixEditFragment,
    private val index: Int,
    private val widget: BaseModel,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val m = fragment.container ?: return
                val v = m.getChildAt(index) ?: return
                val tv: TextInputView
                if (v is FrameLayout) {
                    val inner = v.getChildAt(0) ?: return
                    // The cast assumes kind 0 was paired with a TextInputModel; any other model
                    // type throws ClassCastException here.
                    if (inner !is TextInputView || inner.name != (widget as TextInputModel).name) return
                    tv = inner
                } else {
                    if (v !is TextInputView || v.name != (widget as TextInputModel).name) return
                    tv = v
                }
                tv.setModel(widget)
            }
            1 -> {
                val m = fragment.container ?: return
                val v = m.getChildAt(index) ?: return
                val tv: WidgetBase
                if (v is FrameLayout) {
                    val inner = v.getChildAt(0) ?: return
                    // Only radio groups in mode 3 are refreshed; in any other mode the view is
                    // left untouched.
                    if ((widget as RadioGroupModel).mode != 3 || inner !is WidgetBase ||
                        inner.name != (widget as RadioGroupModel).name
                    ) return
                    tv = inner
                } else {
                    if ((widget as RadioGroupModel).mode != 3 || v !is WidgetBase || v.name != (widget as RadioGroupModel).name) return
                    tv = v
                }
                tv.setModel(widget)
            }
            else -> {
                val m = fragment.container ?: return
                val v = m.getChildAt(index) ?: return
                val tv: DatePicker
                if (v is FrameLayout) {
                    val inner = v.getChildAt(0) ?: return
                    // The name check keeps the model out of a different picker that now sits at
                    // this index.
                    if (inner !is DatePicker || inner.name != (widget as DatePickerModel).name) return
                    tv = inner
                } else {
                    if (v !is DatePicker || v.name != (widget as DatePickerModel).name) return
                    tv = v
                }
                tv.setModel(widget)
            }
        }
    }
}
