package app.chat.callbacks

import com.alladex.app.cyrinex.models.text.StickerModel

/**
 * The emoji panel's key listener: a tapped sticker cell is handed to it (a composer inserts the
 * sticker's name).
 */
interface ClickCallback {
    fun onStickerClick(sticker: StickerModel)
}
