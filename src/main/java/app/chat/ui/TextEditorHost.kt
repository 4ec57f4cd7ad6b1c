package app.chat.ui

/**
 * Holds the composer whose input field the emoji panel types into.
 */
interface TextEditorHost {
    val composer: ChatComposerBase
}
