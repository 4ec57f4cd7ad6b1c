package app.core2

import androidx.room.util.appendPlaceholders as roomAppendPlaceholders
import app.chat.async.MessageListLoader
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.MessageModel

/**
 * Helpers of the mail requests and their local tables.
 */
object MailApiHelper {

    // "?,?,?" for an IN (...) list of count values.
    @JvmStatic
    fun appendPlaceholders(count: Int, builder: StringBuilder) {
        roomAppendPlaceholders(builder, count)
    }

    // The server took markContactsAsRead: the stored contact, the contact lists and the open
    // dialogs of contactId take the read state of code (ContactNotifyTask's fan-out).
    @JvmStatic
    fun markContactRead(code: Byte, contactId: Int) {
        app.chat.async.BaseSyncController.mainHandler.post(app.chat.async.ContactNotifyTask(contactId, code, 2))
    }

    // Marks contactId read for code: through the server (markContactsAsRead, whose answer comes
    // back through markContactRead) or, without the network, straight to the same fan-out.
    @JvmStatic
    fun updateStatus(code: Byte, contactId: Int, viaNetwork: Boolean) {
        if (viaNetwork) {
            app.chat.async.BaseSyncController.networkHandler.post(app.chat.async.ContactNotifyTask(contactId, code, 1))
        } else {
            app.chat.async.BaseSyncController.mainHandler.post(app.chat.async.ContactNotifyTask(contactId, code, 2))
        }
    }

    // The server deleted messageId (or no longer has it): the message leaves the local table, its
    // contact's preview and the open lists (ContactTask2 kind 2, as a delete's answer does), and
    // with contactDeleted its contact leaves the lists too. flag is the request's own, which its
    // callback keeps. A message without a contact has nothing to update.
    @JvmStatic
    fun updateContactDeleted(messageId: Int, message: MessageModel?, flag: Boolean, contactDeleted: Boolean) {
        val contact = message?.contact ?: return
        app.chat.async.BaseSyncController.workerHandler!!.post(app.chat.async.ContactTask2(message, contact, contactDeleted, 2))
    }

    // The message the server accepted joins the open dialog's list at its sorted place.
    @JvmStatic
    fun onMessageSent(message: SortedModel, loader: MessageListLoader) {
        loader.enqueueItem(message)
    }

    // The navigation controller of the screen that shows view.
    @JvmStatic
    fun requestManagerFor(view: android.view.View): androidx.navigation.NavController =
        androidx.navigation.Navigation.findNavController(view)

    // kotlin-reflect's resolveAnnotations(context, owner) as its Java resolver reaches it under this
    // name: the annotations of owner, computed on first use from the context's storage.
    @JvmStatic
    fun annotationsFor(context: Any?, owner: Any?): Any =
        deserialized.LazyAnnotations((context as? lazyjava.JavaResolverContext)?.components, owner)

    // Hands each argument of annotation to visitor by name (kotlin-reflect's reading of a class
    // header, which ChatHelpers.createReflectClass runs).
    @JvmStatic
    fun visitArguments(visitor: app.visitors.AnnotationArgumentVisitor, annotation: Annotation, annotationClass: Class<*>) {
        for (method in annotationClass.declaredMethods) {
            visitor.visit(method.name, method.invoke(annotation))
        }
    }
}
