package res

import android.content.Context
import androidx.core.content.ContextCompat

/** Colours of the app's resources, resolved against the given context's theme. */
object ResourceColors {
    @JvmStatic
    fun getColor(resId: Int, context: Context): Int = ContextCompat.getColor(context, resId)
}
