package app.chat.format

import android.text.InputFilter
import android.text.Spanned

class PageRangeFilter : InputFilter {
    var min: Int = 0
    var max: Int = 0

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            // Deletions are accepted. Otherwise checks the text as it will be after the edit.
            // Example: dest "1" and source "2" typed at the end give 12.
            if (start == end) return null
            val count = Integer.parseInt("" + dest.subSequence(0, dstart) +
                source.subSequence(start, end) + dest.subSequence(dend, dest.length))
            val min2 = this.min
            val max2 = this.max
            // Bounds are inclusive, and min and max may be in either order. Null accepts the edit
            // and "" rejects it.
            return if (if (max2 > min2) min2 <= count && count <= max2 else max2 <= count && count <= min2) {
                return null
            } else ""
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return ""
        }

    }
}
