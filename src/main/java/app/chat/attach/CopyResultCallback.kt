/*
 * Posts DispatchTask(playerView, chatId, 10) to the main thread on each call, ignoring the second
 * argument.
 */
package app.chat.attach

import app.chat.callbacks.DispatchTask
import app.attach.AppUtils

class CopyResultCallback internal constructor(private val playerView: MusicPlayerView) :
    Function2<Int, String?, Unit> {

    override fun invoke(chatId: Int, messageId: String?) {
        AppUtils.postToMainThread(
            DispatchTask(playerView, chatId, 10)
        )
    }
}
