package app.chat.callbacks

import com.alladex.app.cyrinex.models.text.StickerModel

/**
 * The emoji panel's listener (EmojiView takes it from its context or its caller): a sticker cell
 * reports its sticker here; an emoji span reaches the composer through the same object as a
 * TextEditorHost (SpanPagerAdapter, TextActionSpan kind 0).
 */
interface ClickCallback {
    fun onStickerClick(sticker: StickerModel)
}
