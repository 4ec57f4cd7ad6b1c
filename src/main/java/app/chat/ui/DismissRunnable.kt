package app.chat.ui

import callbacks.CompletionCallback

/**
 * Moves the picture page's captions with its action bar: kind 0 runs when the bar has slid out and
 * hides them, kind 1 when it starts to slide in and shows them (ControlsVisibilityRunnable 4 and 5).
 */
class DismissRunnable(private val owner: PictureFragment, private val kind: Int) : CompletionCallback() {

    override fun execute() {
        ControlsVisibilityRunnable(owner, if (kind == 0) 4 else 5).run()
    }
}
