package app.chat.ui

import app.attach.ListenerRegistry

/**
 * The composer's callbacks from its attachments container, chosen by kind. Kind 2 runs when the
 * placeholder of a link's picture is removed: the composer stops waiting for that picture
 * (event 39) and drops the pending timeout that would stop it later.
 */
class RepliedUserListener(@JvmField val kind: Int, @JvmField val composer: ChatComposerBase) : () -> Unit {

    override fun invoke() {
        when (kind) {
            2 -> {
                ListenerRegistry.instance.unregister(composer, 39)
                composer.inputField?.removeCallbacks(composer.focusRunnable)
            }
        }
    }
}
