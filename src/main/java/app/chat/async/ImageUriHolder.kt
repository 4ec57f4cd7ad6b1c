/*
 * Builds the MediaStore external image content URI for an image id, once, at construction.
 */
package app.chat.async

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

class ImageUriHolder(val imageId: Int) {
    val uri: Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId.toLong())
}
