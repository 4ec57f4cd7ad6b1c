/*
 * Sets a message's favorite flag and carries the change into chat lists. Built from a MessageModel
 * (mode 1), it posts a view-bound copy to each live MessageListLoader's main-thread handler, then
 * updates the stored entity; built from a view (mode 0), it changes the matching model inside that
 * view's adapter.
 */
package app.chat.async

import com.alladex.app.cyrinex.SpacesChatsApp
import app.chat.async.MessageListLoader as ItemView
import com.alladex.app.cyrinex.models.mail.MessageModel

class MessageTask2 : Runnable {
	private val mode: Int
	private val messageId: Int
	private val target: Any
	private val favored: Boolean
	
	constructor(messageId: Int, message: MessageModel, favored: Boolean) : super() {
		mode = 1
		this.messageId = messageId
		target = message
		this.favored = favored
	}
	
	constructor(view: ItemView, messageId: Int, favored: Boolean) : super() {
		mode = 0
		target = view
		this.messageId = messageId
		this.favored = favored
	}
	
	override fun run() {
		when (mode) {
			0 -> {
				val chatLoader: BaseLoader = target as ItemView
				val adapter = chatLoader.adapter
				// This is the adapter's own object for the id, not the mode-1 message; if the list
				// lacks it, nothing changes.
				val message = adapter.dataStore.findById(messageId) as MessageModel?
				if (message != null) {
					val pos = adapter.indexOfModel(message)
					// The flag is set before replaceModel so the adapter receives the updated
					// model at pos.
					message.favorite = favored
					adapter.replaceModel(pos, message)
				}
			}
			else -> {
				val message = target as MessageModel
				val iterator = ItemView.instances.iterator()
				while (iterator.hasNext()) {
					// instances holds weak references; a cleared one is removed through the
					// iterator while walking it.
					val view = iterator.next().get()
					if (view != null) {
						val t = MessageTask2(view, messageId, favored)
						view.mainThreadHandler.post(t)
					} else
						iterator.remove()
				}
				val entity = message.entity
				if (entity != null) {
					// The entity update runs once overall, whether or not a view is live.
					SpacesChatsApp.resHelper.database().messageDao().update(entity)
				}
			}
		}
	}
}
