package drawables

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import app.attach.AppUtils

/**
 * Backgrounds built in code from colour resources: a fill with a border of given widths (dp) on
 * each side, square or with rounded corners, as the list rows, search fields, counters and buttons
 * use them.
 */
object DrawableFactory {
    // Corner radius (dp) of the rounded backgrounds.
    private const val RADIUS_DP = 4

    /**
     * A fill colour framed by a border colour: the border shows as widths (dp) left, top, right and
     * bottom around the fill; rounded gives both layers rounded corners.
     */
    @JvmStatic
    fun createBackground(
        fillColorRes: Int,
        borderColorRes: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        rounded: Boolean
    ): Drawable {
        val radius = if (rounded) AppUtils.dpToPxInt(RADIUS_DP).toFloat() else 0f
        val border = GradientDrawable().apply {
            setColor(AppUtils.getColor(borderColorRes))
            cornerRadius = radius
        }
        val fill = GradientDrawable().apply {
            setColor(AppUtils.getColor(fillColorRes))
            cornerRadius = radius
        }
        val layers = LayerDrawable(arrayOf<Drawable>(border, fill))
        layers.setLayerInset(
            1,
            AppUtils.dpToPxInt(left),
            AppUtils.dpToPxInt(top),
            AppUtils.dpToPxInt(right),
            AppUtils.dpToPxInt(bottom)
        )
        return layers
    }

    /** A rounded field: the fill with a 1dp border all round (or, given a width, see createOutline). */
    @JvmStatic
    fun createBackground(fillColorRes: Int, borderColorRes: Int): Drawable =
        if (borderColorRes ushr 24 == 0) createOutline(fillColorRes, borderColorRes)
        else createBackground(fillColorRes, borderColorRes, 1, 1, 1, 1, true)

    /**
     * The file page's download box passes a width (dp), not a border colour, as the second value
     * (a resource id always has its package in the top byte): a rounded frame of that width in the
     * colour around a clear middle; width 0 fills the shape with the colour.
     */
    private fun createOutline(colorRes: Int, widthDp: Int): Drawable = GradientDrawable().apply {
        cornerRadius = AppUtils.dpToPxInt(RADIUS_DP).toFloat()
        if (widthDp == 0) setColor(AppUtils.getColor(colorRes))
        else setStroke(AppUtils.dpToPxInt(widthDp), AppUtils.getColor(colorRes))
    }

    /**
     * A rounded plate of a pale tint of one colour, as behind a counter: the counter's number is
     * drawn in the full colour on it (ButtonView, list counters), so the plate must not be opaque.
     */
    @JvmStatic
    fun createBackground(fillColorRes: Int): Drawable = GradientDrawable().apply {
        setColor(ColorUtils.setAlphaComponent(AppUtils.getColor(fillColorRes), 0x33))
        cornerRadius = AppUtils.dpToPxInt(RADIUS_DP * 4).toFloat()
    }

    /** A round, half-transparent white plate behind an icon button drawn over a picture. */
    @JvmStatic
    fun createBackground(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.argb(0xB3, 0xFF, 0xFF, 0xFF))
    }

    /** The same as createBackground(fill, border, ...), under the name the format panel uses. */
    @JvmStatic
    fun create(
        fillColorRes: Int,
        borderColorRes: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        rounded: Boolean
    ): Drawable = createBackground(fillColorRes, borderColorRes, left, top, right, bottom, rounded)

    /**
     * An accent stripe and a fill: the accent colour shows as borders of the given widths (a
     * 3dp left stripe on an unread row) around the fill colour.
     */
    @JvmStatic
    fun createDrawable(
        accentColorRes: Int,
        fillColorRes: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        rounded: Boolean
    ): Drawable = createBackground(fillColorRes, accentColorRes, left, top, right, bottom, rounded)

    /** A fill framed all round by a 1dp border, square; both colours are resources. */
    @JvmStatic
    fun getCompositeDrawable(fillColorRes: Int, borderColorRes: Int): Drawable =
        createBackground(fillColorRes, borderColorRes, 1, 1, 1, 1, false)

    /** A rounded label plate: a 1dp frame in the text colour around the fill. */
    @JvmStatic
    fun createLayerDrawable(borderColorRes: Int, fillColorRes: Int): Drawable =
        createBackground(fillColorRes, borderColorRes, 1, 1, 1, 1, true)

    /** The framed field of an input in its error state: a 1dp frame in the error colour. */
    @JvmStatic
    fun layeredDrawable(borderColorRes: Int, fillColorRes: Int): LayerDrawable =
        createBackground(fillColorRes, borderColorRes, 1, 1, 1, 1, true) as LayerDrawable

    /** The framed box of a date field in its error state: a 1dp frame around the fill. */
    @JvmStatic
    fun createGradient(borderColorRes: Int, fillColorRes: Int): Drawable =
        createBackground(fillColorRes, borderColorRes, 1, 1, 1, 1, true)

    /**
     * A round button over a video: clear at rest, a translucent white disc while pressed, so the
     * touch shows.
     */
    @JvmStatic
    fun createButtonBackground(): Drawable {
        val pressed = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF))
        }
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        }
    }

    /** A plain colour that turns to the pressed colour while the view is pressed. */
    @JvmStatic
    fun createStateDrawable(normalColorRes: Int, pressedColorRes: Int): Drawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(AppUtils.getColor(pressedColorRes)))
            addState(intArrayOf(), ColorDrawable(AppUtils.getColor(normalColorRes)))
        }

    /** Disables the group and every view below it. */
    @JvmStatic
    fun disableChildren(group: ViewGroup) {
        group.isEnabled = false
        for (i in 0 until group.childCount) {
            val child: View = group.getChildAt(i)
            if (child is ViewGroup) {
                disableChildren(child)
            } else {
                child.isEnabled = false
            }
        }
    }
}

/** The factory under the name the input views use. */
typealias ApplicationDrawableFactory = DrawableFactory
