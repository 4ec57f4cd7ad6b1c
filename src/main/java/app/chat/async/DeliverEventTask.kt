package app.chat.async

import app.chat.async.MessageListLoader as ItemView

/**
 * When run, registers a PageSelectedCallback carrying event on the view's adapter.
 */
class DeliverEventTask(private val event: Byte, private val view: ItemView) : Runnable {
	override fun run() {
		val callback = PageSelectedCallback(event, view)
		val adapter = view.adapter
		adapter.addPageSelectedListener(callback)
	}
}
