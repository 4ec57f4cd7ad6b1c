/*
 * Parses the JSON answers of mail and media-picker requests through a single two-argument callback
 * whose four untyped fields take their meaning from the constructor used. Kind 0 fills a message
 * list from a page response, kind 1 finishes a sent message, kind 2 handles a failed send, and any
 * other kind fills a media picker listing. Each branch casts the fields back to the types its
 * constructor stored, so a kind that does not match its constructor fails with ClassCastException.
 * Results leave either by filling the lists handed in or as Runnables posted to the loader's
 * mainThreadHandler.
 */
package app.chat.async

import app.chat.async.ContactTask2 as ListenerNotifyTask
import app.chat.async.ContactPosition as ContactListState
import android.util.Log
import app.attach.AppUtils
import app.attach.LogEntry
import app.chat.ui.MediaFilesLoader
import app.chats.async.FragmentTask
import app.core2.MailApiHelper
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import com.alladex.app.cyrinex.models.ShareModel
import com.alladex.app.cyrinex.models.files.pick.BaseFilePickModel
import com.alladex.app.cyrinex.models.files.pick.FileDirPickModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import java.util.ArrayList
import java.util.LinkedList
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// kind 0: message page loaded, 1: message sent, 2: message send failed, 3: media picker listing loaded
class MailResponseHandler : Lambda<Unit>, Function2<Int, JSONObject?, Unit> {
    val kind: Int
    /**
     * Kind 0 keeps deleted ids here, kinds 1 and 2 the message being sent, kind 3 the files
     * loader; extra, owner and target likewise change meaning per constructor.
     */
    val subject: Any?
    val extra: Any?
    val owner: Any?
    val target: Any?

    constructor(
        deletedIds: LinkedList<*>,
        loader: MessageListLoader,
        messages: ArrayList<*>,
        fallbackIds: ArrayList<*>
    ) : super(2) {
        this.kind = 0
        this.subject = deletedIds
        this.extra = fallbackIds
        this.owner = loader
        this.target = messages
    }

    /**
     * For kind 1, extra is an optional Function1 given the updated contact and target an optional
     * ShareModel; for kind 2, extra is the receiving ContactModel and target an optional Function2
     * for MessageSendTask.
     */
    constructor(messageModel: MessageModel, loader: MessageListLoader, extra: Any?, target: Any?, kind: Int) : super(2) {
        this.kind = kind
        this.subject = messageModel
        this.extra = extra
        this.owner = loader
        this.target = target
    }

    /**
     * Fixes kind at 3, so invoke takes the else branch; the fragment supplies the media type and
     * the LogEntry receives the file count.
     */
    constructor(filesLoader: MediaFilesLoader, list: ArrayList<Any?>, fragment: MediaPickerFragment, result: LogEntry) : super(2) {
        this.kind = 3
        this.subject = filesLoader
        this.extra = fragment
        this.owner = result
        this.target = list
    }

    /**
     * status is not read; only kind 2 accepts a null json, and the other branches throw
     * NullPointerException on it.
     */
    override fun invoke(status: Int, json: JSONObject?) {
        when (this.kind) {
            0 -> {
                val messageListLoader = this.owner as MessageListLoader
                val response: JSONObject = json!!
                // With "messages" present the branch returns after the loop, so fallback ids are
                // added only when the key is absent.
                if (response.has("messages")) {
                    val messages = response.getJSONObject("messages")
                    val keys = messages.keys()
                    while (keys.hasNext()) {
                        try {
                            val key = keys.next()
                            // For {"12": null, "13": {...}}, 12 goes into the deleted ids as an
                            // Int and 13 is parsed into a message; a non-numeric key throws
                            // NumberFormatException, which the catch below absorbs.
                            if (messages.isNull(key)) {
                                (this.subject as LinkedList<Any?>).add(key.toInt())
                            } else {
                                val messageModel = MessageModel(messages.getJSONObject(key))
                                messageModel.setContact((messageListLoader.ipSource!! as ContactListState).contact)
                                val author: ContactModel

                                // Received messages are credited to the conversation's contact and
                                // the rest to the session user, whose absence throws at the !!.
                                if (messageModel.isReceived) {
                                    author = (messageListLoader.ipSource!! as ContactListState).contact
                                } else {
                                    val sessionUser = SpacesChatsApp.instance?.sessionUser
                                    author = sessionUser!!.contact
                                }
                                messageModel.setAuthor(author)
                                messageModel.getPreparedText(null)
                                // List 1 marks the message favourite and list 4 puts it in the
                                // garbage; other lists set neither flag.
                                when ((messageListLoader.ipSource!! as ContactListState).list) {
                                    1 -> {
                                        messageModel.setFavorite(true)
                                    }
                                    4 -> {
                                        messageModel.setInGarbage(true)
                                    }
                                }
                                (this.target as ArrayList<Any?>).add(messageModel)
                            }
                        } catch (error: Throwable) {
                            // The catch is per key, so one bad entry is logged and skipped while
                            // the rest still load.
                            Log.e("ERROR", error.toString())
                        }
                    }
                    return
                }
                val list = this.subject as MutableList<Any?>
                val list2 = this.extra as List<Any?>
                // With no "messages" key, for example fallback ids [5, 6] and deleted ids [3], the
                // deleted list becomes [3, 5, 6].
                list.addAll(list2)
            }
            1 -> {
                val response: JSONObject = json!!
                // Later steps act on the copy; if cloneOrNull gives null, nothing else in this
                // branch runs.
                val sentMessage = (this.subject as MessageModel).cloneOrNull()
                sentMessage?.let {
                    it.setSending(false)
                    it.setError(false)
                    it.setAttributes(response.getJSONObject("message"))
                    val reply = it.reply
                    // The ShareModel is attached only when the reply lacks one and one was passed
                    // in.
                    if (reply != null && reply.shareModel == null) {
                        val shareModel = this.target as ShareModel?
                        if (shareModel != null) {
                            reply.setShareModel(shareModel)
                        }
                    }

                    val messageListLoader = this.owner as MessageListLoader
                    // isNew is read before setAttributes can change the contact, so the notify
                    // task gets the value from before the send.
                    val wasNew = (messageListLoader.ipSource!! as ContactListState).contact.isNew
                    if (response.has("contact")) {
                        (messageListLoader.ipSource!! as ContactListState).contact.setAttributes(response.getJSONObject("contact"))
                        (messageListLoader.ipSource!! as ContactListState).contact.setList(
                            (messageListLoader.ipSource!! as ContactListState).list
                        )
                    }
                    // listenerRef!! throws if it was never set; a cleared listener just skips the
                    // notify step.
                    val listener = messageListLoader.listenerRef!!.get()
                    if (listener != null) {
                        messageListLoader.mainThreadHandler.post(ListenerNotifyTask(listener, messageListLoader, wasNew, 3))
                    }

                    it.setContact((messageListLoader.ipSource!! as ContactListState).contact)
                    val session = SpacesChatsApp.instance?.sessionUser
                    it.setAuthor(session!!.contact)
                    // Called only after contact and author are set on the copy.
                    MailApiHelper.onMessageSent(it, messageListLoader)
                    (this.extra as Function1<ContactModel, Unit>?)?.invoke((messageListLoader.ipSource!! as ContactListState).contact)
                }
            }
            2 -> {
                val response: JSONObject? = json
                val messageModel = this.subject as MessageModel
                messageModel.setSending(false)
                if (response != null) {
                    // getInt throws if "code" is missing, and then no task is posted.
                    val code = response.getInt("code")
                    val messageListLoader = this.owner as MessageListLoader
                    // 2009: the contact can't be written to, details in "can_write_error"
                    if (code == 2009) {
                        messageListLoader.mainThreadHandler.post(
                            MessageSendTask(
                                response.getJSONObject("can_write_error").getString("message"),
                                this.extra as ContactModel,
                                response.getJSONObject("can_write_error").getInt("code").toByte(),
                                this.target as Function2<Any?, Any?, Unit>?,
                                messageListLoader,
                                this.subject as MessageModel
                            )
                        )
                    } else {
                        // The error flag goes on a copy; the original message only gets sending
                        // set to false.
                        val failedMessage = messageModel.clone()
                        failedMessage.setError(true)
                        messageListLoader.mainThreadHandler.post(
                            FragmentTask(
                                messageListLoader, failedMessage, code, response
                            )
                        )
                    }
                }
            }
            else -> {
                val response: JSONObject = json!!
                val items = this.target as ArrayList<Any?>
                // The listingW path is read outside the try blocks, so a missing key throws before
                // any item is added.
                val dirs = response.getJSONObject("select_widget").getJSONObject("listingW").getJSONArray("dirs")
                val dirCount = dirs.length()
                for (index in 0 until dirCount) {
                    try {
                        val dirJson = dirs.getJSONObject(index)
                        // A directory that fails to parse is skipped silently and the loop goes
                        // on.
                        val dir = FileDirPickModel().setAttributes(dirJson) as BaseFilePickModel
                        items.add(dir)
                    } catch (error: Throwable) {
                    }
                }
                val files = response.getJSONObject("select_widget").getJSONObject("listingW").getJSONArray("files")
                val fileCount = files.length()
                for (index in 0 until fileCount) {
                    try {
                        val fileJson = files.getJSONObject(index)
                        val mediaPickerFragment = this.extra as MediaPickerFragment
                        val attach = AppUtils.parseAttachment(fileJson, mediaPickerFragment.mediaType, true)
                        // Files the attachment parser rejects with null are left out.
                        if (attach != null) {
                            items.add(attach)
                        }
                    } catch (error: Throwable) {
                    }
                }
                // The stored count comes from the server's "filesCnt", not from how many items
                // were added.
                val filesCount = response.getInt("filesCnt")
                (this.owner as LogEntry).payload = filesCount
            }
        }
    }
}
