package app.chat.attach

import app.attach.AppUtils
import app.chat.callbacks.DispatchTask2
import callbacks.CompletionCallback

/**
 * Run once the server has deleted the file attached from a music player: the player goes back to
 * its unattached state (its menu icon and isAttached, DispatchTask2 kind 28) on the main thread.
 */
class ChatMessageRange internal constructor(private val playerView: MusicPlayerView) : CompletionCallback() {

    override fun execute() {
        AppUtils.postToMainThread(DispatchTask2(28, playerView))
    }
}
