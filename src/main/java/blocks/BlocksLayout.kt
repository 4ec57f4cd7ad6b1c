/*
 * Arranges child views built from an attachment list into a grid of blocks whose sizes follow each
 * child's aspect ratio. setAttachmentsList creates the children, decides how many are main blocks,
 * deals the rest into overflow rows and picks the mode. onMeasure then computes each block's pixel
 * size into its AttachmentsLayoutParams, and onLayout reads those sizes back to place each block
 * with 8 px gaps. Measure and layout walk the children in the same order, main blocks first and
 * then overflow rows 1 until rowCount, so both depend on mainCount and rowSizes staying the same
 * between them.
 */
package blocks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import kotlin.math.ceil
import kotlin.math.max

class BlocksLayout(context: Context?) : ViewGroup(context) {

    /**
     * Leading children placed as main blocks; setAttachmentsList sets it to the child count only
     * for a single child or three children of upload type 7, otherwise 0 so every child goes to
     * overflow rows.
     */
    var mainCount = 0
    /**
     * Children after the main blocks; a nonzero value makes onLayout start the first overflow row
     * 8 px below the last main block.
     */
    var overflowCount = 0
    /**
     * Length of rowSizes; row 0 is never filled, so overflow rows are indices 1 until rowCount,
     * and 0 means there are none.
     */
    var rowCount = 0
    var mode = 1 // 0: other blocks below the first one, 1: other blocks beside the first one
    /**
     * Child count for each overflow row, indexed like rowCount, with index 0 left at 0.
     */
    var rowSizes = IntArray(0)
    /**
     * Specs of the last measure pass; an unchanged pair lets onMeasure return cachedWidth and
     * cachedHeight, and setAttachmentsList sets -1 to force a new pass.
     */
    var lastWidthSpec = 0
    var lastHeightSpec = 0
    /**
     * Start each measure pass as the spec sizes and end as this layout's measured size; some
     * branches read cachedWidth after it was narrowed to the first block's width.
     */
    var cachedWidth = 0
    var cachedHeight = 0
    /**
     * Upper bound for a block's height in onMeasure.
     */
    val maxSize: Int

    init {
        val displaySize = AppUtils.displaySize
        // The larger screen dimension minus MIN_BLOCK_SIZE, e.g. 1920 - 500 = 1420.
        maxSize = max(displaySize.x, displaySize.y) - MIN_BLOCK_SIZE
    }

    /**
     * Returns getRatio of count consecutive children from start, in child order; every child in
     * that range must be a BlockView for the cast, and onMeasure treats the value as width /
     * height.
     */
    fun getRatios(start: Int, count: Int): DoubleArray {
        var a = 0
        return DoubleArray(count).also {
            for (i in start until start + count) {
                it[a] = (getChildAt(i) as BlockView).getRatio()
                a++
            }
        }
    }

    /**
     * Only AttachmentsLayoutParams pass, so ViewGroup converts other params through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    public override fun checkLayoutParams(layoutParams: LayoutParams) = layoutParams is AttachmentsLayoutParams

    /**
     * Block sizes start at 1; onMeasure overwrites them with pixel sizes.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return AttachmentsLayoutParams(context, attrs).also {
            it.blockWidth = 1
            it.blockHeight = 1
        }
    }

    /**
     * -1 is MATCH_PARENT for both sides; the real size lives in blockWidth and blockHeight.
     */
    public override fun generateDefaultLayoutParams() = AttachmentsLayoutParams(-1, -1)

    /**
     * Keeps the block sizes when the source is already AttachmentsLayoutParams, otherwise starts
     * them at 1.
     */
    public override fun generateLayoutParams(layoutParams: LayoutParams): LayoutParams {
        return AttachmentsLayoutParams(layoutParams).also {
            it.blockWidth = 1
            it.blockHeight = 1
            if (layoutParams is AttachmentsLayoutParams) {
                it.blockWidth = layoutParams.blockWidth
                it.blockHeight = layoutParams.blockHeight
            }
        }
    }

    /**
     * Places each child at the size onMeasure stored in blockWidth and blockHeight, with xOffset
     * and yOffset tracking the next free position.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // A wide main block forces a relayout even when the bounds did not change.
        var widthChanged = false
        for (a in 0 until mainCount) {
            val child = getChildAt(a)
            if (child is BlockView && child.isWide()) {
                widthChanged = true
                break
            }
        }
        if (!changed && !widthChanged) {
            return
        }
        val count = childCount
        var a = 0
        var xOffset = 0
        var yOffset = 0
        while (a < mainCount) {
            val child = getChildAt(a)
            val lp = child.layoutParams as AttachmentsLayoutParams
            val xOld: Int
            val yOld: Int
            val xNew: Int
            val yNew: Int
            // Each branch yields left, top, right and bottom; right and bottom are the offset plus
            // the block size.
            when {
                (count == 1) -> {
                    xNew = lp.blockWidth
                    yNew = lp.blockHeight
                    xOld = 0
                    yOld = 0
                }
                (count == 2) -> when (mode) {
                    0 -> {
                        xNew = lp.blockWidth
                        yNew = lp.blockHeight + yOffset
                        xOld = 0
                        yOld = yOffset
                        yOffset = yNew + if (a < count - 1) 8 else 0
                    }
                    1 -> {
                        xNew = lp.blockWidth + xOffset
                        yNew = lp.blockHeight
                        xOld = xOffset
                        yOld = 0
                        xOffset = xNew + if (a < count - 1) 8 else 0
                    }
                    else -> {
                        xNew = 0
                        yNew = 0
                        xOld = 0
                        yOld = 0
                    }
                }
                else -> when (mode) {
                    // With three or more children, mode 0 puts the first block at the top and the
                    // others left to right in one row 8 px below it.
                    0 -> if (a == 0) {
                        xNew = lp.blockWidth
                        yNew = lp.blockHeight
                        xOld = 0
                        yOld = 0
                        yOffset = yNew + 8
                    } else {
                        xNew = lp.blockWidth + xOffset
                        yNew = lp.blockHeight + yOffset
                        xOld = xOffset
                        yOld = yOffset
                        xOffset = xNew + if (a < count - 1) 8 else 0
                    }
                    // Mode 1 puts the first block on the left and stacks the others in a column 8
                    // px to its right.
                    1 -> if (a == 0) {
                        xNew = lp.blockWidth
                        yNew = lp.blockHeight
                        xOld = 0
                        yOld = 0
                        xOffset = xNew + 8
                    } else {
                        xNew = lp.blockWidth + xOffset
                        yNew = lp.blockHeight + yOffset
                        xOld = xOffset
                        yOld = yOffset
                        yOffset = yNew + if (a < count - 1) 8 else 0
                    }
                    else -> {
                        xNew = 0
                        yNew = 0
                        xOld = 0
                        yOld = 0
                    }
                }
            }
            // Overflow rows start 8 px below the bottom of the last main block.
            if (overflowCount > 0 && a + 1 >= mainCount) {
                yOffset = yNew + 8
            }
            child.layout(xOld, yOld, xNew, yNew)
            a++
        }
        // Overflow blocks are laid out in rows below the main blocks
        var i = 1
        // Rows run from index 1; with mainCount 0, yOffset is still 0, so the first row starts at
        // the top.
        while (i < rowCount) {
            var b = 0
            var xOld = 0
            while (b < rowSizes[i]) {
                val child = getChildAt(a)
                val lp = child.layoutParams as AttachmentsLayoutParams
                val xNew = lp.blockWidth + xOld
                val yNew = lp.blockHeight + yOffset
                val size = rowSizes[i]
                val nextX = (if (b < size - 1) 8 else 0) + xNew
                // yOffset moves down only after a row's last block, to its bottom plus 8 px unless
                // this is the final row; onMeasure gives all blocks in a row the same height, so
                // that bottom holds for the whole row.
                b++
                val nextY = if (b >= size) (if (i + 1 < rowCount) 8 else 0) + yNew else yOffset
                child.layout(xOld, yOffset, xNew, yNew)
                a++
                yOffset = nextY
                xOld = nextX
            }
            i++
        }
    }

    /**
     * Computes each block's size, stores it in its params and measures the child EXACTLY at that
     * size, then sets the total size; a2 runs across main blocks and then overflow rows, matching
     * the child order onLayout uses.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthChanged = false
        for (a in 0 until mainCount) {
            val child = getChildAt(a)
            if (child is BlockView && child.isWide()) {
                widthChanged = true
                break
            }
        }
        // Reuse the last result when both specs match and no main block is wide.
        if (lastWidthSpec == widthMeasureSpec && lastHeightSpec == heightMeasureSpec && !widthChanged) {
            setMeasuredDimension(cachedWidth, cachedHeight)
            return
        }
        lastWidthSpec = widthMeasureSpec
        lastHeightSpec = heightMeasureSpec
        cachedWidth = 0
        cachedHeight = 0
        cachedWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        cachedHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val count = childCount
        val ratios = getRatios(0, count)
        // In mode 0 the row under the first block holds mainCount - 1 blocks, so it has mainCount
        // - 2 gaps of 8 px.
        val gaps = if (count > 2) ((mainCount - 2) * 8).toDouble() else 0.0
        var a2 = 0
        var maxX = 0
        var firstWidth = 0
        var yOffset = 0
        // The first block is scaled up when it is much narrower than the available width
        var shrink = false
        // scale raises a narrow first block to two thirds of the available width; later main
        // blocks reuse shrink and scale for their row width.
        var scale = 0.0
        while (a2 < mainCount) {
            val child = getChildAt(a2)
            // Width and height limits for this block: the spec size, or the object's own size in
            // px when the BlockView reports one.
            var width2 = cachedWidth.toDouble()
            var height2 = cachedHeight.toDouble()
            val lp = child.layoutParams as AttachmentsLayoutParams
            val ratio: Double
            if (child is BlockView) {
                ratio = child.getRatio()
                if (child.objectWidth != 0.0) {
                    width2 = AppUtils.dpToPxInt(AppUtils.scaleDown(child.objectWidth.toInt())).toDouble()
                }
                if (child.objectHeight != 0.0) {
                    height2 = AppUtils.dpToPxInt(AppUtils.scaleDown(child.objectHeight.toInt())).toDouble()
                }
            } else {
                ratio = 1.0
            }
            var width: Int
            var height = maxSize
            when {
                (count == 1) -> {
                    width = cachedWidth
                    if (width2 < width) width = width2.toInt()
                    lp.blockWidth = width
                    var fitHeight = (width / ratio).toInt()
                    lp.blockHeight = fitHeight
                    if (fitHeight > height) {
                        if (height2 < height) height = height2.toInt()
                        lp.blockHeight = height
                        width = (height * ratio).toInt()
                        lp.blockWidth = width
                        fitHeight = height
                    }
                    cachedWidth = width
                    cachedHeight = fitHeight
                    height = fitHeight
                }
                (count == 2) -> when (mode) {
                    0 -> {
                        width = cachedWidth
                        if (width2 < width) {
                            width = width2.toInt()
                        }
                        lp.blockWidth = width
                        height = (width / ratio).toInt()
                        lp.blockHeight = height
                        if (a2 == 0) {
                            cachedHeight = 0
                        }
                        cachedHeight = height + 8 + cachedHeight
                    }
                    1 -> {
                        height = (cachedWidth / (ratios[0] + ratios[1])).toInt()
                        lp.blockHeight = height
                        width = (height * ratio).toInt()
                        lp.blockWidth = width
                        if (cachedHeight == 0) cachedHeight = height
                    }
                    else -> {
                        height = 0
                        width = 0
                    }
                }
                else -> when (mode) {
                    // A first block under two thirds of the available width is scaled to exactly
                    // two thirds, e.g. 1080 available and 400 object width give scale 1.8 and
                    // width 720; its height is then clamped as for a single block.
                    0 -> if (a2 == 0) {
                        width = cachedWidth
                        val fullWidth = width.toDouble()
                        shrink = width2 < fullWidth / 1.5
                        if (shrink) {
                            scale = fullWidth / (1.5 * width2)
                        }
                        if (width2 < fullWidth) {
                            width = (width2 * (if (shrink) scale else 1.0)).toInt()
                        }
                        lp.blockWidth = width
                        val fitHeight = (width / ratio).toInt()
                        lp.blockHeight = fitHeight
                        if (fitHeight > height) {
                            if (height2 < height) height = height2.toInt()
                            lp.blockHeight = height
                            width = (height * ratio).toInt()
                            lp.blockWidth = width
                        } else {
                            height = fitHeight
                        }
                        cachedWidth = width
                        cachedHeight = height
                    } else {
                        // Row blocks share one height so that their widths plus gaps fill
                        // rowWidth, which starts from cachedWidth, now the first block's width;
                        // e.g. 720 with ratios 1 and 2 gives available 712, height 237 and widths
                        // 237 and 474.
                        var rowWidth = cachedWidth
                        if (width2 < rowWidth) {
                            rowWidth = ((if (shrink) scale else 1.0) * width2).toInt()
                        }
                        val available = rowWidth - gaps
                        var ratioSum = 0.0
                        for (i in 1 until ratios.size) {
                            ratioSum += ratios[i]
                        }
                        height = (available / ratioSum).toInt()
                        lp.blockHeight = height
                        width = (height * ratio).toInt()
                        lp.blockWidth = width
                        // The row height and the gap above it are added once, at the row's first
                        // block.
                        if (a2 == 1) {
                            cachedHeight += height + 8
                        }
                    }
                    // The first block's width is solved so that the column beside it, each block
                    // rowWidth - 8 - firstWidth wide and ratio tall, plus its gaps, is exactly as
                    // tall as the first block.
                    1 -> if (a2 == 0) {
                        var rowWidth = cachedWidth
                        val fullWidth = rowWidth.toDouble()
                        shrink = width2 < fullWidth / 1.5
                        if (shrink) {
                            scale = fullWidth / (1.5 * width2)
                        }
                        if (width2 < fullWidth) {
                            rowWidth = ((if (shrink) scale else 1.0) * width2).toInt()
                        }
                        // othersProduct multiplies the other blocks' ratios, and productSum adds,
                        // for each block, the product of all ratios except that block's; both feed
                        // the closed form below.
                        var othersProduct = 1.0
                        for (i in 1 until ratios.size) {
                            othersProduct *= ratios[i]
                        }
                        val gapCount = ratios.size - 2
                        var productSum = 0.0
                        for (j in ratios.indices) {
                            var product = 1.0
                            for (k in ratios.indices) {
                                if (j != k) {
                                    product *= ratios[k]
                                }
                            }
                            productSum += product
                        }
                        val totalWidth = rowWidth.toDouble()
                        val gap = 8.0
                        // Width of the first block so that the column beside it fills the same height
                        width = (totalWidth - (totalWidth - (gapCount * ratios[0] + 1) * gap) * othersProduct / productSum - gap).toInt()
                        lp.blockWidth = width
                        height = (width / ratio).toInt()
                        lp.blockHeight = height
                        // The first block's height, which the column's last block uses to end
                        // level with it.
                        cachedHeight = height
                    } else {
                        var rowWidth = cachedWidth
                        if (width2 < rowWidth) {
                            rowWidth = ((if (shrink) scale else 1.0) * width2).toInt()
                        }
                        width = rowWidth - 8 - firstWidth
                        lp.blockWidth = width
                        // The last column block takes the height left after the earlier column
                        // blocks and gaps, absorbing rounding; in the example above it gets 664 -
                        // (8 + 328) = 328.
                        height = if (a2 + 1 >= mainCount) {
                            cachedHeight - ((a2 - 1) * 8 + yOffset)
                        } else {
                            (width / ratio).toInt()
                        }
                        lp.blockHeight = height
                    }
                    else -> {
                        height = 0
                        width = 0
                    }
                }
            }
            // maxX ends as the widest main block, which becomes the layout width in mode 0.
            if (maxX < width) maxX = width
            // firstWidth sets the column width in mode 1, and yOffset sums column heights for the
            // last block's remainder.
            if (a2 == 0) {
                firstWidth = width
            } else {
                yOffset += height
            }
            child.measure(
                View.MeasureSpec.makeMeasureSpec(
                    width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    height,
                    View.MeasureSpec.EXACTLY
                )
            )
            a2++
        }
        if (mode == 0 && mainCount > 0) {
            cachedWidth = maxX
        }
        // Without main blocks the height comes from the overflow rows alone.
        if (mainCount == 0) {
            cachedHeight = 0
        }
        var a = 1
        while (a < rowCount) {
            // Each overflow row adds an 8 px gap above itself, except a first row with no main
            // blocks above it.
            if (a > 1 || mainCount > 0) cachedHeight += 8
            // a2 continues from the last main block, so each row reads its own children's ratios.
            val rowRatios = getRatios(a2, rowSizes[a])
            val rowGaps = if (rowSizes[a] > 1) ((rowSizes[a] - 1) * 8).toDouble() else 0.0
            var b = 0
            while (b < rowSizes[a]) {
                val child = getChildAt(a2)
                val lp = child.layoutParams as AttachmentsLayoutParams
                val ratio = if (child is BlockView) child.getRatio() else 1.0
                val available = cachedWidth - rowGaps
                var ratioSum = 0.0
                for (r in rowRatios) {
                    ratioSum += r
                }
                // Blocks in a row share this height so their widths plus gaps fill cachedWidth,
                // and a lone block's height is halved so it takes half the width; e.g. 1000 and
                // two squares give available 992 and 496 x 496 blocks.
                val height = (available / (ratioSum * (if (rowSizes[a] == 1) 2.0 else 1.0))).toInt()
                lp.blockHeight = height
                val width = (height * ratio).toInt()
                lp.blockWidth = width
                if (b == 0) {
                    cachedHeight += height
                }
                child.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        height,
                        View.MeasureSpec.EXACTLY
                    )
                )
                b++
                a2++
            }
            a += 1
        }
        setMeasuredDimension(cachedWidth, cachedHeight)
    }

    /**
     * @param attachments The new attachments list to display.
     */
    fun setAttachmentsList(attachments: List<AttachModel>) {
        // Rebuilds the children from the models, then derives mainCount, the row sizes and mode
        // from them; lastWidthSpec -1 makes the next onMeasure recompute.
        removeAllViews()
        lastWidthSpec = -1
        var type = 0
        for (model in attachments) {
            val view = model.forceMainView(context)
            view.layoutParams = AttachmentsLayoutParams(-1, -1)
            addView(view)
            // Only the last model's uploadType is kept, and it drives the decisions below.
            type = model.uploadType
        }
        mainCount = childCount
        if (childCount != 1 && (type != 7 || childCount != 3)) {
            mainCount = 0
        }
        overflowCount = childCount - mainCount
        if (overflowCount > 0) {
            // Types 25 and 82 use rows of up to 2 blocks and others up to 3, plus the unused row
            // 0; e.g. 5 blocks of another type give 1 + ceil(5 / 3) = 3.
            rowCount = 1 + ceil(
                overflowCount / if ((type == 25 || type == 82)) 2f else 3f
            ).toInt()
            rowSizes = IntArray(rowCount)
            var row = 1
            // Blocks are dealt round-robin over rows 1 until rowCount: types 25 and 82 from the
            // top row down, others from the bottom row up, so 5 blocks of another type give [0, 2,
            // 3] and 5 of type 25 give [0, 2, 2, 1].
            for (a in 0 until overflowCount) {
                if (type == 25 || type == 82) {
                    rowSizes[row]++
                } else {
                    rowSizes[rowCount - row]++
                }
                row++
                if (row == rowCount) {
                    row = 1
                }
            }
        } else {
            rowCount = 0
        }
        val count = childCount
        val ratios = getRatios(0, count)
        // Two children are wide only if both ratios are at least 1; otherwise the layout turns
        // narrow only when both the first ratio and the product of all ratios are below 1, and
        // with no children mode stays 0.
        var wide = true
        if (count == 2) {
            if (ratios[0] < 1.0 || ratios[1] < 1.0) {
                wide = false
            }
        } else if (count > 0) {
            if (ratios[0] < 1.0) {
                var ratio = 1.0
                for (r in ratios) {
                    ratio *= r
                }
                if (ratio < 1.0) {
                    wide = false
                }
            }
        }
        mode = if (wide) 0 else 1
    }

    companion object {
        /**
         * 200 dp in pixels, the amount maxSize leaves free of the larger screen dimension.
         */
        val MIN_BLOCK_SIZE: Int = AppUtils.dpToPx(200f)
    }
}
