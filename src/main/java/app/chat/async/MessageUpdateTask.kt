/*
 * Applies a message to one list view or, in mode 2, to every live MessageListLoader whose contact
 * matches.
 */
package app.chat.async

import app.chat.async.ContactPosition as ContactsStateImpl
import app.chat.async.MessageListLoader as ItemView
import app.attach.AppUtils

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel

import java.util.Date

/**
 * The constructors differ only in argument order. Mode 0 and unknown modes enqueue, 1 merges
 * contact attributes, 2 persists and broadcasts (the only mode that takes no view: a message from
 * outside any list), and 3 to 5 insert.
 */
class MessageUpdateTask : Runnable {
	private val mode: Int
	private val message: MessageModel
	private val source: ItemView?
	
	constructor(view: ItemView, message: MessageModel, mode: Int) {
		this.mode = mode
		source = view
		this.message = message
	}
	
	constructor(message: MessageModel, view: ItemView?, mode: Int) {
		this.mode = mode
		this.message = message
		source = view
	}
	
	override fun run() {
		when (mode) {
			0 -> source!!.enqueueItem(message)
			1 -> {
				val target = message.contact
				if (target != null) {
					// Mode 1 requires the view's ipSource to be a non-null ContactPosition, or it
					// throws.
					val ipView = source!!.ipSource as ContactsStateImpl?
					ipView!!.contact.mergeAttributesFrom(target)
				}
			}
			2 -> {
				val target = message.contact
				if (target != null) {
					message.contact = target
					if (target.mContactType == 3) {
						target.mContactType = 0
					}
					// mtime is current Unix seconds minus cachedTime: at 1000000 s with cachedTime
					// 40 it becomes 999960.
					target.mtime = (Date().time / 1000).toInt() - SpacesChatsApp.instance!!.cachedTime
					// The contact is saved only with a positive outerId; the message is saved
					// whenever it has a contact.
					if (target.outerId > 0) {
						target.save()
					}
					message.save()
				}
				// The database task is posted even when the message has no contact.
				BaseLoader.databaseHandler!!.post(MessageTask(message, 0))
				val iterator = ItemView.instances.iterator()
				while (iterator.hasNext()) {
					val view = iterator.next().get()
					if (view != null) {
						if (target != null) {
							val ipView = view.ipSource as ContactsStateImpl?
							if ((ipView!!.contact.outerId == target.outerId || source === view) && (view.ipSource as ContactsStateImpl?)!!.list == message.contact!!.list) {
								AppUtils.postToMainThread(MessageUpdateTask(view, message, 0))
								val t = MessageUpdateTask(message, view, 1)
								view.mainThreadHandler.post(t)
							}
						}
					} else
						iterator.remove()
				}
			}
			3, 4, 5 -> source!!.insertItem(message)
			else -> source!!.enqueueItem(message)
		}
	}
}
