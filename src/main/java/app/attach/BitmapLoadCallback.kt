/*
 * Sends the result of a bitmap load to a target, chosen by the type code given at construction.
 * Prepare and failure events are ignored for every type. A finished bitmap goes to one of five
 * handlers: an HTML image placeholder, a mail avatar, a profile avatar, a music track's album
 * picture with its listeners, or a notification's large icon. Each handler casts target to the
 * class its type expects, so a type paired with the wrong target throws when the bitmap arrives.
 */
package app.attach

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import app.chat.header.MailPresenter
import app.chat.ui.ProfileHeaderFragment
import app.chat.notify.BitmapTarget
import util.ImageUriHelper
import app.utils.ChatHelpers
import hpack.ImageLoadCallback

/**
 * Type picks the target: 0 AssetImageGetter, 1 MailPresenter, 2 ProfileHeaderFragment, 3
 * MusicTrackModel, and anything else a BitmapTarget, whose notification is shown.
 */
class BitmapLoadCallback(val type: Int, val target: Any?) : ImageLoadCallback {

    /**
     * Does nothing for any type.
     */
    override fun onPrepareLoad(errorDrawable: Drawable?) {
        when (type) {
            0 -> return
            1 -> return
            2 -> return
            3 -> return
            else -> return
        }
    }

    /**
     * Failures are dropped for all types. For type 0 the placeholder stays empty, and for a
     * notification target show is never called.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        when (type) {
            0 -> return
            1 -> return
            2 -> return
            3 -> return
            else -> return
        }
    }

    override fun onBitmapLoaded(i: Int, bitmap: Bitmap?) {

        when (type) {
            0 -> {
                val getter = target as AssetImageGetter?
                if (getter!!.drawable != null && getter.drawable is LevelListDrawable) {
                    val instance = SpacesChatsApp.instance
                    val bitmapDrawable: Drawable =
                        BitmapDrawable(instance!!.resources, bitmap)
                    (getter.drawable as LevelListDrawable?)!!.addLevel(1, 1, bitmapDrawable)
                    getter.drawable!!.setBounds(
                        0, 0, ChatHelpers.roundSafely(
                            bitmap!!.width * getter.scale
                        ), ChatHelpers.roundSafely(
                            bitmap.height * getter.scale
                        )
                    )
                    getter.drawable!!.level = 1
                }
            }
            1 -> {
                (target as MailPresenter?)!!.avatarView.setImageBitmap(bitmap!!)
                val instance = SpacesChatsApp.instance
                val bitmapDrawable: Drawable =
                    BitmapDrawable(instance!!.resources, bitmap)
            }
            2 -> {
                val avatar = (target as ProfileHeaderFragment).avatar
                // A null avatar view means nothing is shown. A null bitmap still throws.
                avatar?.setImageBitmap(bitmap!!)
            }
            3 -> {
                var bitmapNotNull: Bitmap? = bitmap
                // A null bitmap falls back to the bundled default cover, so listeners always
                // receive a picture.
                if (null == bitmap) {
                    bitmapNotNull = BitmapFactory.decodeResource(
                        SpacesChatsApp.instance!!.resources,
                        R.drawable.default_cover_ium
                    )
                }
                val mtm = target as MusicTrackModel?
                mtm!!.mAlbumPicture = bitmapNotNull
                // Each registered listener is called with the stored picture, in list order.
                for (att in mtm.mListeners) {
                    att(mtm.mAlbumPicture!!)
                }
            }
            else -> {
                val appCtx = SpacesChatsApp.instance!!.applicationContext
                // The bitmap serves both as a content uri and as largeIcon before the notification
                // is shown. A null bitmap throws here.
                val uri = ImageUriHelper.bitmapToUri(appCtx, bitmap!!)
                val holder = target as BitmapTarget?
                val notification = holder!!.notification
                notification!!.largeIcon = bitmap
                notification.imageUri = uri
                notification.show()
            }
        }
    }
}
