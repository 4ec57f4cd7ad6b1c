/*
 * Invoking this callback posts event message 4, carrying the chat input fragment, to the main
 * thread.
 */
package com.alladex.app.cyrinex.ui

import com.alladex.app.cyrinex.SpacesChatsApp
import app.util.EventMessage

class PostMessageAction(@JvmField val target: MainActivity.ChatInputFragment) : () -> Unit {

    override fun invoke() {
        SpacesChatsApp.postToMainThread(EventMessage(4, target))
    }
}
