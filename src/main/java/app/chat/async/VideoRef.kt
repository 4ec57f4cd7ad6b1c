/*
 * Builds the MediaStore external video URI for videoId once, at construction, so an id of 42 gives
 * that collection's URI ending in /42.
 */
package app.chat.async

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

class VideoRef(val videoId: Int) {
    val uri: Uri = ContentUris.withAppendedId(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId.toLong())
}
