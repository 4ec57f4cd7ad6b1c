package colors

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat

// The colour (or colour selector) of a resource as a state list, for tints and text colours
fun colorStateList(colorResId: Int, context: Context): ColorStateList =
    ContextCompat.getColorStateList(context, colorResId)!!

// The same state list under the name the tab strip uses
fun createColorStateList(colorResId: Int, context: Context): ColorStateList = colorStateList(colorResId, context)
