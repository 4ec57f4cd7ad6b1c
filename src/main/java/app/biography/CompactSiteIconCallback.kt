/*
 * Receives the favicon loaded for a CompactSiteView and sets it as the site button's icon. The
 * bitmap is wrapped in a BitmapDrawable with the app's resources and sized to a 16dp square. The
 * start and failure callbacks do nothing, so a failed load sets no icon.
 */
package app.biography

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.alladex.app.cyrinex.SpacesChatsApp
import hpack.ImageLoadCallback

class CompactSiteIconCallback(private val siteView: CompactSiteView) : ImageLoadCallback {
  override fun onLoadStarted(placeHolder: Drawable?) {
  }

  override fun onBitmapLoaded(action: Int, bitmap: Bitmap) {
    val drawable = BitmapDrawable(SpacesChatsApp.appContext!!.resources, bitmap)
    drawable.setBounds(0, 0, app.attach.AppUtils.dpToPxInt(16), app.attach.AppUtils.dpToPxInt(16))
    siteView.siteButton.setIcon(drawable)
  }

  override fun onLoadFailed(exception: Exception?, errorHolder: Drawable?) {
  }
}
