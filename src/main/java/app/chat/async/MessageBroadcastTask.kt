/*
 * Announces a message in one of two ways: kind 0 broadcasts a contact removal, and kind 1 sets the
 * author, read state and contact type on a message before dispatching it to the registry and
 * MessageEvents. The two constructors differ only in parameter order, and that order picks the
 * kind.
 */
package app.chat.async

import android.content.Intent
import app.attach.ListenerRegistry
import app.core2.MessageEvents
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel

class MessageBroadcastTask : Runnable {

    val message: MessageModel
    val flag: Boolean
    val kind: Int

    constructor(flag: Boolean, msg: MessageModel) {
        kind = 0
        this.flag = flag
        this.message = msg
    }

    constructor(msg: MessageModel, flag: Boolean) {
        kind = 1
        this.message = msg
        this.flag = flag
    }

    override fun run() {
        when (kind) {
            0 -> runCase0()
            else -> runCase1()
        }
    }

    /**
     * Does nothing unless flag is set and an activity context exists; the broadcast carries the
     * message's contact and reaches only receivers holding the named permission.
     */
    private fun runCase0() {
        val message = message
        val flag = flag
        if (flag) {
            val app = SpacesChatsApp.instance!!
            if (app.getActivityContext() != null) {
                val intent = Intent()
                intent.putExtra("contact", message.contact)
                intent.setAction(SpacesChatsApp.instance!!.packageName + ".REMOVE_CONTACT")
                val app2 = SpacesChatsApp.instance!!
                app2.getActivityContext()!!.sendBroadcast(intent, "com.alladex.app.spcs.permission.ACCESS_DATA")
            }
        }
    }

    /**
     * Flag true marks the message as sent by the session user, so received is false and registry
     * event 1 is used; flag false credits the contact, sets received and uses event 0.
     * message.contact must be non-null.
     */
    private fun runCase1() {
        val message = message
        val contact = message.contact!!
        val flag = flag
        if (flag) {
            val app = SpacesChatsApp.instance!!
            val sessionUser = app.getSessionUser()!!
            message.author = sessionUser.contact
        } else {
            message.author = contact
        }
        message.contact = contact
        message.received = !flag
        message.unread = true
        // The contact type is 2 only for contacts in list 2, and 0 for every other list.
        if (contact.list == 2) {
            contact.mContactType = 2
        } else {
            contact.mContactType = 0
        }

        if (flag) {
            ListenerRegistry.instance.dispatch(1, message)
        } else {
            ListenerRegistry.instance.dispatch(0, message)
        }

        MessageEvents.postMessage(message, null)
    }
}
