package app.chat.callbacks

import com.alladex.app.cyrinex.models.text.StickerModel

/** What the emoji panel tells about a tapped sticker cell. */
interface ClickCallback {
    fun onStickerClick(sticker: StickerModel)
}
