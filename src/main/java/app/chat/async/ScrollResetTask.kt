package app.chat.async

import app.chat.async.MessageListLoader as ItemView

/**
 * Posted as a Runnable to clear view's adapter.
 */
class ScrollResetTask(private val view: ItemView, private val mode: Int) : Runnable {
	override fun run() {
		// Every mode resets the list the same way
		val adapter = view.adapter
		adapter.clearModels(false)
	}
}
