/*
 * Draws its image center-cropped inside a rounded rectangle, with an optional solid fill behind it
 * and an optional stroked border on top. Every image setter turns its input into a Bitmap
 * (drawables through drawableToBitmap) and then calls updateShader. updateShader rebuilds a
 * BitmapShader whose local matrix scales and centers the bitmap inside the area left after the
 * border inset. onDraw only paints round rects with the prepared paints. Size changes and
 * borderWidth changes also rebuild the shader, and updates asked for before construction ends are
 * held back through ready and pendingUpdate.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.image.ResourceAttrs

open class CorneredImageView : AppCompatImageView {


    /**
     * Source of the shader. It is null for a null drawable or a failed conversion, and
     * updateShader then returns early, leaving the previous shader and paints unchanged.
     */
    private var bitmap: Bitmap? = null

    private var shader: BitmapShader? = null
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * Explicit size from setWidth and setHeight. Only when both are nonzero do they replace the
     * view's own size, in onMeasure and in the shader bounds.
     */
    private var width = 0
    private var height = 0


    private var colorFilter: ColorFilter? = null

    // Set once construction is finished; shader updates requested before that are deferred
    private val ready: Boolean
    private var pendingUpdate = false


    /**
     * 0 keeps the measured size. 1 makes a square of the measured width, and any other value a
     * square of the measured height. This is consulted only while the explicit width or height is
     * 0.
     */
    var square: Byte = 0
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Corner radius in pixels, shared by the background, image and border round rects.
     */
    private var radius = 12f
    private var backgroundEnabled = false
    /**
     * Width-to-height ratio of the last drawable rasterized by drawableToBitmap. It is reset to
     * 0.0 on every call and stays 0.0 for null or BitmapDrawable input.
     */
    private var bitmapAspectRatio  = 0.0

    /**
     * imageRect is boundsRect inset by borderWidth on every side, and all drawing happens inside
     * it.
     */
    private val imageRect = RectF()
    private val boundsRect = RectF()

    private val matrix = Matrix()

    private val backgroundPaint = Paint()
    private val bitmapPaint = Paint()
    private val borderPaint = Paint()
    /**
     * Only read inside updateShader, so assigning it alone does not recolor a border that is
     * already drawn.
     */
    open var borderColor : Int = Color.BLACK

    /**
     * Equal values are ignored. Any other value rebuilds the shader, because both the inset and
     * the image offset depend on the width.
     */
    open var borderWidth : Int = 0
        set(value) {
            if (value == field) return
            field = value
            updateShader()
        }

    constructor(context: Context?) : super(context!!, null) {
        // The setScaleType override below only validates and never forwards, so the base class is
        // set directly here.
        super.setScaleType(DEFAULT_SCALE_TYPE)
        ready = true
        if (pendingUpdate) {
            updateShader()
            pendingUpdate = false
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        0
    ) {
        // Index 1 holds the border width in pixels and index 0 the border color. Setting a nonzero
        // width runs updateShader while ready is still false, so it only marks pendingUpdate.
        val ar =
            context.obtainStyledAttributes(attrs, ResourceAttrs.corneredImageView, 0, 0)
        val defaultBorderSize = 0
        borderWidth = ar.getDimensionPixelSize(1, defaultBorderSize)
        borderColor = ar.getColor(0, Color.BLACK)
        ar.recycle()

        super.setScaleType(DEFAULT_SCALE_TYPE)
        ready = true
        if (pendingUpdate) {
            updateShader()
            pendingUpdate = false
        }
    }


    /**
     * For a BitmapDrawable, returns that drawable's own bitmap. Any other drawable is drawn at its
     * intrinsic size into a new ARGB_8888 bitmap, or into 1x1 when it has no intrinsic size.
     * Returns null for null input or when allocation throws OutOfMemoryError. A 300x200 drawable
     * gives a ratio of 1.5.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        bitmapAspectRatio = 0.0
        if (drawable == null) {
            return null
        } else if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        var bitmap: Bitmap?
        try {
            bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                Bitmap.createBitmap(1, 1,
                    BITMAP_CONFIG
                )
            } else {
                Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        BITMAP_CONFIG
                    )
            }
            val canvas = Canvas(bitmap)
            // Bounds must match the canvas so that draw fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            bitmapAspectRatio = (canvas.width.toFloat() / canvas.height).toDouble()
            drawable.draw(canvas)
        } catch (ex: OutOfMemoryError) {
            bitmap = null
        }
        return bitmap
    }

    /**
     * Needs a bitmap and a laid-out or explicit size. It recomputes the paints, the bounds and a
     * center-crop matrix, then redraws.
     */
    fun updateShader() {
        if (!ready) {
            pendingUpdate = true
            return
        }
        val bitmap = bitmap ?: return
        shader = BitmapShader(
            bitmap,
            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        bitmapPaint.isAntiAlias = true
        bitmapPaint.shader = shader
        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth.toFloat()
        bitmapHeight = bitmap.height
        bitmapWidth = bitmap.width
        // Uses the setWidth/setHeight size when both are set, otherwise the current view size,
        // which is 0 before the first layout.
        boundsRect[0f, 0f, if (width != 0 && height != 0) width.toFloat() else getWidth()
            .toFloat()] = (if (width != 0 && height != 0) height else getHeight()).toFloat()
        imageRect[borderWidth.toFloat(), borderWidth.toFloat(), boundsRect.width() - borderWidth] =
            boundsRect.height() - borderWidth
        // Resets the matrix so that scale and translation from earlier calls do not accumulate.
        matrix.set(null)
        var scale: Float
        var dx = 0f
        var dy = 0f
        // Compares aspect ratios by cross-multiplying. When the bitmap is relatively wider, its
        // height is matched and the extra width is split evenly, giving a negative dx. Example: a
        // 400x200 bitmap in a 100x100 rect gives 40000 > 20000, scale 0.5, scaled width 200 and dx
        // -50.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight.toFloat()
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f
        } else {
            scale = imageRect.width() / bitmapWidth.toFloat()
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f
        }
        matrix.setScale(scale, scale)
        // Adds 0.5 and truncates toward zero, so -50 becomes -49. It then shifts by borderWidth so
        // the image starts inside the border.
        matrix.postTranslate(
            (dx + 0.5f).toInt() + borderWidth.toFloat(),
            (dy + 0.5f).toInt() + borderWidth.toFloat()
        )
        shader!!.setLocalMatrix(matrix)
        invalidate()
    }

    /**
     * Prefers the ratio recorded by drawableToBitmap when it is above 0.05. Otherwise it divides
     * the held bitmap's width by its height, or returns 0 when there is no bitmap.
     */
    fun getBitmapRatio(): Float {
        return if (bitmapAspectRatio > .05) bitmapAspectRatio.toFloat() else if (bitmap == null) 0f else bitmap!!
            .width.toFloat() / bitmap!!
            .height
    }


    override fun getScaleType(): ScaleType {
        return DEFAULT_SCALE_TYPE
    }


    /**
     * All three layers use the same rect and radius. The border stroke is centered on the rect
     * edge, so half of its width lies over the image.
     */
    final override fun onDraw(canvas: Canvas) {
        if (drawable == null) return
        if (backgroundEnabled) {
            canvas.drawRoundRect(imageRect, radius, radius, backgroundPaint)
        }
        canvas.drawRoundRect(imageRect, radius, radius, bitmapPaint)
        if (borderWidth != 0) canvas.drawRoundRect(imageRect, radius, radius, borderPaint)
    }

    /**
     * The explicit size wins when both values are set. Otherwise the measured size is used, or
     * forced square according to square.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = width
        var height = height
        if (width == 0 || height == 0) {
            if (square.toInt() != 0) {
                val size = if (square.toInt() == 1) measuredWidth else measuredHeight
                setMeasuredDimension(size, size)
                return
            }
            width = measuredWidth
            height = measuredHeight
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Rebuilds the shader so that the bounds and crop follow the new size.
     */
    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    /**
     * Only false is accepted, and it changes nothing. true throws IllegalArgumentException.
     */
    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        require(!adjustViewBounds) { "adjustViewBounds not supported." }
    }

    /**
     * No member turns the background off again once this has been called.
     */
    fun setColorBackground(color: Int) {
        backgroundEnabled = true
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = color
        invalidate()
    }

    /**
     * The filter goes on the bitmap paint only, so the background and border are drawn unfiltered.
     */
    override fun setColorFilter(cf: ColorFilter) {
        if (cf === colorFilter) return
        colorFilter = cf
        bitmapPaint.colorFilter = cf
        invalidate()
    }

    fun setHeight(height: Int) {
        this.height = height
    }


    /**
     * super runs first so that drawable is non-null for onDraw, and the given bitmap is then used
     * as the shader source.
     */
    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        bitmap = bm
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        bitmap = drawableToBitmap(drawable)
        updateShader()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // Converts the drawable that super just resolved from the resource.
        bitmap = drawableToBitmap(drawable)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        bitmap = drawableToBitmap(drawable)
        updateShader()
    }


    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }


    /**
     * Validates only. Any type other than CENTER_CROP throws IllegalArgumentException, and the
     * accepted one is not forwarded.
     */
    override fun setScaleType(scaleType: ScaleType) {
        require(scaleType == DEFAULT_SCALE_TYPE) {
            String.format(
                "ScaleType %s not supported.",
                scaleType
            )
        }
    }


    fun setWidth(width: Int) {
        this.width = width
    }


    companion object {

        private val DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP
        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888
    }
}
