/*
 * Grid items whose adapter view type is 7 or 25 take one span, and every other item takes three.
 */
package app.mail.dialog

import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup as GridSpanLookup
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailAttachesFragment

class AttachSpanSizeLookup(val fragment: MailAttachesFragment) : GridSpanLookup() {
    override fun getSpanSize(i: Int): Int {
        return if (listOf(7, 25).contains(fragment.adapter!!.getItemViewType(i))) 1 else 3
    }
}
