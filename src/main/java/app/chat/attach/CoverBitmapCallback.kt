/*
 * Sets a non-null bitmap on the player's cover view; a null bitmap, or a compact player without
 * one, changes nothing.
 */
package app.chat.attach

import android.graphics.Bitmap

class CoverBitmapCallback internal constructor(private val playerView: MusicPlayerView) :
    Function1<Bitmap?, Unit> {

    override fun invoke(coverBitmap: Bitmap?) {
        if (coverBitmap != null) {
            val c = playerView.coverView
            c?.setImageBitmap(coverBitmap)
        }
    }
}
