package app.chat.async

import app.chat.async.MessageListLoader as ItemView
import app.chat.async.MarkReadAction as PageSelectedCallback

/**
 * When run, applies a PageSelectedCallback (MarkReadAction) carrying event to each model of the
 * view's adapter, so the messages the other side read lose their unread flag.
 */
class DeliverEventTask(private val event: Byte, private val view: ItemView) : Runnable {
	override fun run() {
		val callback = PageSelectedCallback(event, view)
		val adapter = view.adapter
		adapter.forEachModel(callback)
	}
}
