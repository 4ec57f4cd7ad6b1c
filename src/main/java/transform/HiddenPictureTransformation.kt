package transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Hides a picture the user has not chosen to see: it is shrunk to a few pixels per side and
 * stretched back, so only coarse colour blocks remain. Serves both image loaders the viewer uses
 * (Glide for drawables and GIFs, Picasso for bitmaps).
 */
class HiddenPictureTransformation() : BitmapTransformation(), com.squareup.picasso.Transformation {

    // The form the list cells build it in (a context and the cell's kind); every kind hides alike.
    constructor(context: Context, kind: Int) : this()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        pixelate(toTransform)

    // Picasso hands the source over and expects it recycled when a new bitmap is returned
    override fun transform(source: Bitmap): Bitmap {
        val result = pixelate(source)
        if (result !== source) source.recycle()
        return result
    }

    override fun key(): String = ID

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?) = other is HiddenPictureTransformation

    override fun hashCode() = ID.hashCode()

    private fun pixelate(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        if (w <= 0 || h <= 0) return source
        val small = Bitmap.createScaledBitmap(source, maxOf(1, w / BLOCK), maxOf(1, h / BLOCK), false)
        val result = Bitmap.createScaledBitmap(small, w, h, false)
        if (small !== result) small.recycle()
        return result
    }

    companion object {
        private const val ID = "transform.HiddenPictureTransformation"
        // Pixels per side of one colour block
        private const val BLOCK = 24
    }
}
