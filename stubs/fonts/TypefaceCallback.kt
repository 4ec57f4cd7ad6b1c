// Stand-in for a font loader's callback (a library internal), told by TaskRunnable kind 27.
package fonts

import android.graphics.Typeface

fun interface TypefaceCallback { fun onTypefaceReady(typeface: Typeface?) }
