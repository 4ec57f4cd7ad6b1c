/*
 * Callable that, on each run, wraps the given textarea listener in a DispatchTask2 with code 5 and
 * posts it to the main thread.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import com.alladex.app.cyrinex.SpacesChatsApp
import app.chat.callbacks.DispatchTask2

class AnswerEventPoster(val listener: AnswerFragment.AnswerTextareaFragment) : () -> Unit {
    override fun invoke() {
        val dispatcher: DispatchTask2 = DispatchTask2(5, listener)
        SpacesChatsApp.postToMainThread(dispatcher)
    }
}
