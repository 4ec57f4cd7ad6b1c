package app.chat.ui

import app.attach.AppUtils
import app.chat.callbacks.MainThreadTask
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.models.files.ResolutionModel

/**
 * Run once the old player is released for a resolution change (VideoPlayerFragment
 * switchResolution): the new resolution's source starts and resumes at seekTo
 * (MainThreadTask kind 8).
 */
class ResolutionSwitchCallback(
    private val fragment: VideoPlayerFragment,
    private val resolution: ResolutionModel,
    private val seekTo: Int,
) : CompletionCallback() {

    override fun execute() {
        AppUtils.postToMainThread(MainThreadTask(seekTo, fragment, resolution, 8))
    }
}
