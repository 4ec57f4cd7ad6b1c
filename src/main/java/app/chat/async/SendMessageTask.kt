/*
 * Builds a "sendMessage" request for a message and its contact, then attaches MailResponseHandler
 * callbacks: mode 1 with the reply's share model for success, mode 2 with the contact for errors.
 */
package app.chat.async

import app.upload.RequestParams

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.ShareModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel

import java.util.LinkedHashSet

import kotlin.math.abs
import app.chat.async.MessageListLoader as ItemView

class SendMessageTask(private val message: MessageModel, private val contact: ContactModel, private val userId: String?, private val owner: ItemView, private val onSuccess: ((MessageModel) -> Unit)?, private val onError: ((MessageModel, ContactModel) -> Unit)?) : Runnable {
	override fun run() {
		val message = message
		val contact = contact
		val owner = owner
		val attachments = message.attachments
		val attachments1 = LinkedHashSet<String>()
		// Each attachment becomes "outerId_type", e.g. outerId 42 and type 3 give "42_3"; the set
		// drops duplicates, keeps first-seen order and stays empty when attachments is null.
		attachments?.forEach { m -> attachments1.add(m.outerId.toString() + "_" + m.type.toString()) }
		val params = RequestParams()
		
		// Exactly one recipient form is sent, tested in this order: sync id, contact id for a
		// non-external contact with positive outerId, user id unless the talk is uncreated, else
		// every receiver plus an optional subject. The sync and user branches need a non-null
		// userId, the last one non-null receivers.
		if (contact.isSync) {
			params.add("Sync_id", userId!!)
		} else if (!contact.isExternal && contact.outerId > 0) {
			params.add("Contact", abs(contact.outerId))
		} else if (!contact.isUncreatedTalk) {
			params.add("user", userId!!)
		} else {
			val rcs = contact.receivers
			rcs!!.forEach { rc -> params.add("reCeivers", rc) }
			if (contact.name != null)
				params.add("subject", contact.name!!)
		}
		// A null text is sent as an empty string.
		params.add("texttT", message.text ?: "")
		params.add("hash", message.hashCode())
		params.add("atT", attachments1)
		params.add("android_app", 1)
		params.add("Con", 1)
		params.add("CK", SpacesChatsApp.instance!!.sessionKey)
		if (message.reply != null) {
			params.add("Reply", message.reply!!.outerId)
		}
		// A share model is taken only from a replied-to message; without a reply the success
		// handler gets null.
		var shareModel: ShareModel? = null
		if (message.reply != null) {
			shareModel = message.reply!!.shareModel
		}
		val request = e_2.L(e_2.t("api/mail"), "sendMessage", params)
		request.successCallback = MailResponseHandler(message, owner, onSuccess, shareModel, 1)
		request.errorCallback = MailResponseHandler(message, owner, contact, onError, 2)
		request.execute()
	}
}
