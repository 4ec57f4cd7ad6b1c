// Stand-in for androidx.core's package-private ContentInfoCompat.Compat: the parts of a platform ContentInfo
// that app.holder.MultiRoleHolder's kind 24 reads.
package actions

import android.content.ClipData
import android.view.ContentInfo

interface Sink {
    fun contentInfo(): ContentInfo?
    fun clip(): ClipData
    fun source(): Int
    fun flags(): Int
}
