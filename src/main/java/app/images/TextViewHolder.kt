/*
 * Holds a possibly null TextView that image targets post to, along with an item list, a bitmap
 * target, and the app's scaled density.
 */
package app.images

import android.widget.TextView
import com.alladex.app.cyrinex.SpacesChatsApp
import java.util.ArrayList

class TextViewHolder(
    @Suppress("MemberVisibilityCanBePrivate")
    val view: TextView?
) : AppLog {
    val items: ArrayList<Any?> = arrayListOf()
    var target: BitmapDrawableTarget? = null

    companion object {
        @JvmField
        val density: Float = SpacesChatsApp.instance!!.resources.displayMetrics.scaledDensity
    }
}
