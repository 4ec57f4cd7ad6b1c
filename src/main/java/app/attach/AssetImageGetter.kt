/*
 * Resolves image sources for Html text. A source whose file name matches a bundled asset under
 * "sm/" becomes an animated GifDrawable. Any other source is loaded as a bitmap: directly when
 * called off the main thread, or, on the main thread, through an empty LevelListDrawable
 * placeholder that a BitmapLoadCallback of type 0 fills in later. The getter keeps the drawable it
 * returned most recently in a field, and the callback updates whatever that field holds when the
 * bitmap arrives.
 */
package app.attach

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Looper
import android.text.Html
import android.util.Log

import com.alladex.app.cyrinex.SpacesChatsApp
import app.utils.ChatHelpers
import pl.droidsonroids.gif.GifDrawable

import java.io.File
import java.io.IOException

class AssetImageGetter : Html.ImageGetter {
    /**
     * The display's scaledDensity. A 20-pixel-wide image on a 2.0 screen gets bounds 40 pixels
     * wide.
     */
    val scale: Float
    var drawable: Drawable? = null

    init {
        val instance = SpacesChatsApp.instance
        val metrics = instance!!.resources.displayMetrics
        val density = metrics.scaledDensity
        scale = density
    }

    override fun getDrawable(str: String): Drawable {
        drawable = null
        val file = File(str)
        val name = file.name
        try {
            val app: SpacesChatsApp = SpacesChatsApp.instance!!
            // Only the file name is used, so both "a/b/x.gif" and "x.gif" open the asset
            // "sm/x.gif". A missing asset throws IOException and falls through to bitmap loading.
            val inputStream = app.assets.open("sm/$name")
            val gifDrawable = GifDrawable(inputStream)
            drawable = gifDrawable
        } catch (e: IOException) {
            // Not a bundled asset: load directly off the main thread, otherwise asynchronously
            val looper = Looper.myLooper()
            val mainLooper = Looper.getMainLooper()
            val suffix: String
            if (looper != mainLooper) {
                val instance = SpacesChatsApp.instance
                val resources = instance!!.resources
                val bmp = SpacesChatsApp.loadBitmap(str)
                val bitmapDrawable =
                    BitmapDrawable(resources, bmp)
                drawable = bitmapDrawable
                suffix = " direct"
            } else {
                drawable = LevelListDrawable()
                val blc = BitmapLoadCallback(0, this)
                SpacesChatsApp.loadBitmapWithListener(str, blc)
                suffix = " async"
            }
            Log.i("IMG", "$str$suffix")
        }

        // On the async path these bounds come from the empty placeholder. The callback sets them
        // again from the real bitmap once it loads.
        drawable!!.setBounds(
            0, 0, ChatHelpers.roundSafely(
                drawable!!.intrinsicWidth * scale
            ), ChatHelpers.roundSafely(
                drawable!!.intrinsicHeight * scale
            )
        ) //СКАЛИРУЕМ (увеличиваем размер)
        return drawable!!
    }
}
