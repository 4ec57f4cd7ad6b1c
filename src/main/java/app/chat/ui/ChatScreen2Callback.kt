package app.chat.ui

import app.chat.callbacks.ClickCallback
import com.alladex.app.cyrinex.models.text.StickerModel

/**
 * The emoji panel's key listener for a composer: an emoji span inserts its text at the cursor
 * (TextActionSpan reaches the composer through TextEditorHost), a sticker cell inserts the
 * sticker's name the same way.
 */
class ChatScreen2Callback(@JvmField val textarea: ChatComposerBase) : ClickCallback, TextEditorHost {

    override val composer: ChatComposerBase
        get() = textarea

    override fun onStickerClick(sticker: StickerModel) {
        val input = textarea.inputField ?: return
        val name = sticker.getName() ?: return
        input.text?.insert(input.selectionStart.coerceAtLeast(0), name)
    }
}
