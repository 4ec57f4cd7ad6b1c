package blocks

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Layout params of a [BlocksLayout] child: besides its size, the block's place that onMeasure
 * works out (blockWidth and blockHeight, read back by onLayout as its offsets).
 */
class AttachmentsLayoutParams : ViewGroup.LayoutParams {
    @JvmField var blockWidth = 0
    @JvmField var blockHeight = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(width: Int, height: Int) : super(width, height)

    constructor(source: ViewGroup.LayoutParams) : super(source)
}
