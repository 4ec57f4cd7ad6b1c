/*
 * Builds and sends chat, friend and mail requests, and routes contact changes to background
 * threads. Each request method fills a RequestParams, gets a request from e_2.L for an endpoint, a
 * method name and the params, attaches a success handler (sometimes also an error handler), then
 * executes it. The handler carries any caller callback. The parse helpers turn JSON arrays into
 * models. The contact update methods post runnables to the network, database or main handler of
 * BaseSyncController, chosen by a flag; those handlers must already exist, since the !! throws
 * otherwise. The screen-wide helpers walk the weak references in ContactListLoader.instances.
 */
package app.chat.async

import android.content.Context
import android.text.TextUtils

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.classes.api.ApiRequest
import app.upload.RequestParams
import app.attach.AppUtils
import app.attach.AppUtils as UiUtils
import app.attach.ApiResponseCallback
import flags.FlagStore
import app.attach.ActionResultCallback
import app.responses.ResponseHandler
import app.chat.async.ActionResponseHandler
import app.chat.callbacks.ResponseCallback
import app.chat.async.ContactUpdateTask
import app.chat.callbacks.StartupTask as NotifyMainRunnable
import app.media.PlaybackTask
import app.glue.MediaViewerActivity
import logging.Logger2
import app.json.JsonField
import callbacks.CompletionCallback
import app.chat.async.BaseSyncController as ControllerHandlers
import app.chat.callbacks.DispatchRunnable
// The contact list and contact tasks under the names this object posts them by.
import app.chat.async.ContactActionTask as UpdateContactListRunnable
import app.chat.async.ContactUpdateTask as UpdateContactListDbRunnable
import app.chat.async.ContactTask2 as UpdateContactDbRunnable
import app.chat.async.ContactTask as NotifyContactRunnable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ChatApi {

    fun rejectFriend(id: Int) {
        // Ids of zero or below send nothing. A valid id goes out as Fr, and only a success handler
        // is set.
        if (id <= 0) return
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/friends")
        val params = RequestParams()
        params.add("Fr", id)
        val req = e_2.L(endpoint, "reject", params)
        req.successCallback = JsonField.REJECT_FRIEND
        req.execute()
    }

    fun revokeOffer(name: String) {
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/friends")
        val params = RequestParams()
        params.add("user", name)
        // The session key is added through Logger2.addSessionKey under the name CK. sendMessage
        // and offerFriend instead read it straight from the app instance.
        Logger2.addSessionKey(SpacesChatsApp.getInstance(), params, "CK")
        val req = e_2.L(endpoint, "revokeOffer", params)
        req.successCallback = JsonField.REVOKE_OFFER
        req.execute()
    }

    fun sendMessage(roomId: Int, message: String, atUser: String?, userId: Int, autoAnswerId: Int?, privateMsg: Boolean, attachments: List<AttachModel>?, callback: (() -> Unit)?) {
        val action = ApiRequest.SRCFile
        val params = RequestParams()
        params.add("Rid", roomId)
        // getInstance()!! throws if the app instance is not set. The same holds in every method
        // here that reads the session key this way.
        params.add("CK", SpacesChatsApp.getInstance()!!.getSessionKey())
        params.add("Private", privateMsg)
        params.add("msg", message)
        // atUser gates both to and To_user_id, so userId is sent only together with a name; with a
        // null atUser it is ignored.
        if (atUser != null) {
            params.add("to", atUser)
            params.add("To_user_id", userId)
        }
        // Each attachment becomes outerId_type, for example outer id 42 of type 3 gives "42_3".
        // The linked set keeps first-seen order and drops repeated pairs.
        val atList = LinkedHashSet<String>()
        if (attachments != null) {
            for (attach in attachments) {
                atList.add(attach.getOuterId().toString() + "_" + attach.getType())
            }
        }
        // atT is always sent, as an empty set when attachments is null or empty.
        params.add("atT", atList)
        if (autoAnswerId != null) {
            params.add("A_msg_id", autoAnswerId)
        }
        val endpoint = e_2.t("api/chat")
        val req = e_2.L(endpoint, "sendMessage", params)
        // The caller's callback, which may be null, goes to ActionResponseHandler with kind 3;
        // send errors go to SEND_MESSAGE_ERROR.
        req.successCallback = ActionResponseHandler(callback, 3)
        req.errorCallback = JsonField.SEND_MESSAGE_ERROR
        req.execute()
    }

    @Throws(JSONException::class)
    fun parseChatRooms(array: JSONArray): ArrayList<ChatRoomModel?> {
        val result = ArrayList<ChatRoomModel?>()
        // One ChatRoomModel per element, in array order, so the result size equals array.length().
        // getJSONObject throws JSONException for an element that is not an object. No null is ever
        // added, despite the element type.
        for (i in 0 until array.length()) {
            val room = ChatRoomModel()
            val obj = array.getJSONObject(i)
            room.setAttributes(obj)
            result.add(room)
        }
        return result
    }

    @Throws(JSONException::class)
    fun parseLinks(key: String?, room: JSONObject): ArrayList<LinkModel> {
        val links: ArrayList<LinkModel>
        // A missing key and a JSON null both give an empty list, never null, so callers can
        // iterate the result without a check.
        if (room.has(key) && !room.isNull(key)) {
            val array = room.getJSONArray(key)
            links = ArrayList()
            val count = array.length()
            for (i in 0 until count) {
                val linkObj = array.getJSONObject(i)
                val link = LinkModel()
                link.setAttributes(linkObj!!)
                links.add(link)
            }
        } else {
            links = ArrayList()
        }
        return links
    }

    fun offerFriend(name: String, message: String) {
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/friends")
        val params = RequestParams()
        params.add("user", name)
        params.add("CK", SpacesChatsApp.getInstance()!!.getSessionKey())
        // The message is sent as given, with no empty or length check here; only a success handler
        // follows.
        params.add("message", message)
        val req = e_2.L(endpoint, "offer", params)
        req.successCallback = JsonField.OFFER_FRIEND
        req.execute()
    }

    fun answerMessage(roomId: Int, message: ChatMessageModel, callback: ((JSONObject?) -> Any?)?) {
        val params = RequestParams()
        params.add("Msg_id", message.getOuterId())
        // mName!! throws for a message with no name, before any request is built.
        val userName = message.mName!!
        params.add("to", userName)
        params.add("Rid", roomId)
        Logger2.addSessionKey(SpacesChatsApp.getInstance(), params, "CK")
        val action = ApiRequest.SRCFile
        val req = e_2.L(e_2.t("api/chat"), "answer", params)
        // A null callback is swapped for one that returns null, so ResponseHandler (kind 12)
        // always gets a function. The cast to (Any) -> Unit is unchecked.
        req.successCallback = ResponseHandler(12, (callback ?: { _: Any? -> null }) as (Any) -> Unit)
        req.execute()
    }

    fun deleteFriend(name: String) {
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/friends")
        val params = RequestParams()
        params.add("user", name)
        Logger2.addSessionKey(SpacesChatsApp.getInstance(), params, "CK")
        val req = e_2.L(endpoint, "delete", params)
        req.successCallback = JsonField.DELETE_FRIEND
        req.execute()
    }

    fun setChatDisabled(source: Context?, roomId: Int, disable: Boolean, callback: () -> Unit) {
        val params = RequestParams()
        params.add("CK", SpacesChatsApp.getInstance()!!.getSessionKey())
        params.add("Rid", roomId)
        params.add("Disable", disable)
        val action = ApiRequest.SRCFile
        val req = e_2.L(e_2.t("api/chat"), "disableInApp", params)
        // ContextResponseHandler gets the callback, the disable value that was sent, and the
        // source, which may be null.
        req.successCallback = ContextResponseHandler(callback, disable, source)
        req.execute()
    }

    fun postResult(source: Context, roomId: Int, message: String, level: Int, callback: ((JSONObject) -> Any?)?) {
        // The message is shown only on a viewer screen and only when it is non-empty. The playback
        // task below is posted in every case.
        if (source is MediaViewerActivity && !TextUtils.isEmpty(message)) {
            source.showMessageWithLink(message)
        }
        // databaseHandler!! throws if the controller handlers are not set up. PlaybackTask runs
        // later on that handler's thread, with kind 1.
        ControllerHandlers.databaseHandler!!.post(PlaybackTask(roomId, callback, level, 1))
    }

    fun getUserInfo(context: Context, username: String, online: Boolean, callback: ((JSONObject) -> Any?)?) {
        // The same string resource is shown before the request goes out: in the viewer's message
        // area, or else as a toast.
        if (context is MediaViewerActivity) {
            context.showMessageWithLink(AppUtils.getString(2132018261))
        } else {
            UiUtils.showToast(2132018261, context)
        }
        val params = RequestParams()
        params.add("user", username)
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/mysite")
        val req = e_2.L(endpoint, "getUser", params)
        // Success goes to ContextResponseHandler with kind 1 and failure to ContextErrorHandler
        // with kind 0; both keep the context.
        req.successCallback = ContextResponseHandler(context, online, callback, 1)
        req.errorCallback = ContextErrorHandler(context, 0)
        req.execute()
    }

    /**
     * The mail contact of a user named by name: getUser gives the user's id, findContact by that
     * id gives the contact, which callback gets on the main thread.
     */
    fun findContactByName(context: Context, name: String, online: Boolean, callback: (ContactModel?) -> Unit) {
        getUserInfo(context, name, online) { user ->
            val params = RequestParams()
            // optInt gives 0 when user_id is absent, so the lookup then goes out with User_id 0.
            // List is always 0.
            params.add("User_id", user.optInt("user_id"))
            params.add("List", 0)
            val req = e_2.L(e_2.t("api/mail"), "findContact", params)
            // The callback still runs, with null, when the answer has no contact object. Only a
            // success handler is set here.
            req.successCallback = { _, json ->
                val contact = json.optJSONObject("contact")?.let { ContactModel(it) }
                SpacesChatsApp.postToMainThread(Runnable { callback(contact) })
            }
            req.execute()
        }
    }

    /**
     * One contact by its id in list listType, with waitText shown on a viewer screen until the
     * answer; callback gets the contact on the main thread.
     */
    fun loadContact(context: Context, contactId: Int, waitText: String, listType: Int, callback: (ContactModel?) -> Unit) {
        // A non-viewer context gives null here, so no progress is shown and none is hidden.
        val viewer = context as? MediaViewerActivity
        viewer?.showProgress(waitText)
        getContactsByIds(contactId, listType) { json ->
            val contact = ContactModel(json)
            // Hiding the progress and calling back share one main-thread runnable, so the progress
            // is gone before the callback runs.
            SpacesChatsApp.postToMainThread(Runnable {
                viewer?.hideLoading()
                callback(contact)
            })
        }
    }

    // A contact that is not in the local table, asked of the server by its id and list; the
    // callback gets it on the main thread.
    fun fetchContact(contactId: Int, listType: Int, callback: (ContactModel?) -> Unit) {
        getContactsByIds(contactId, listType) { json ->
            val contact = ContactModel(json)
            SpacesChatsApp.postToMainThread(Runnable { callback(contact) })
        }
    }

    fun getContactsByIds(userId: Int, listType: Int, callback: ((JSONObject) -> Any?)?) {
        val params = RequestParams()
        // The method name is sent both as the method param and as the request's method argument.
        params.add("method", "getContactsByIds")
        // Logger2.addPair is passed userId with the name CoNtacts and listType with the name List,
        // together with params.
        Logger2.addPair(userId, params, "CoNtacts", listType, "List")
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/mail")
        val req = e_2.L(endpoint, "getContactsByIds", params)
        // ContactsByIdsCallback gets the requested userId and the callback, which may be null,
        // with kind 0.
        req.successCallback = ContactsByIdsCallback(userId, callback, 0)
        req.errorCallback = JsonField.CONTACTS_BY_IDS_ERROR
        req.execute()
    }

    fun getCommRooms(adult: Boolean, callback: ((JSONObject) -> Any?)?) {
        val params = RequestParams()
        params.add("Adult", adult)
        val action = ApiRequest.SRCFile
        val req = e_2.L(e_2.t("api/chat"), "allCommRooms", params)
        // RoomResponseHandler keeps the adult flag along with the callback, with kind 0; no error
        // handler is set.
        req.successCallback = RoomResponseHandler(callback, adult, 0)
        req.execute()
    }

    fun getMessage(messageId: Int, callback: ((JSONObject) -> Any?)?) {
        val params = RequestParams()
        params.add("Msg_id", messageId)
        val action = ApiRequest.SRCFile
        val req = e_2.L(e_2.t("api/chat"), "getMessage", params)
        // A null callback is replaced as in answerMessage, here with kind 14; failures go to
        // MESSAGE_ERROR.
        req.successCallback = ResponseHandler(14, (callback ?: { _: Any? -> null }) as (Any) -> Unit)
        req.errorCallback = JsonField.MESSAGE_ERROR
        req.execute()
    }

    fun getRoom(roomId: Int, callback: ActionResultCallback) {
        val action = ApiRequest.SRCFile
        val params = RequestParams()
        params.add("Rid", roomId)
        val req = e_2.L(e_2.t("api/chat"), "getRoom", params)
        // The callback is cast unchecked to (Any) -> Unit for ResponseHandler kind 15, and no
        // error handler is set.
        req.successCallback = ResponseHandler(15, callback as (Any) -> Unit)
        req.execute()
    }

    fun fetchContactInfo(contact: ContactModel, callback: ((JSONObject) -> Any?)?) {
        val params = RequestParams()
        params.add("CK", SpacesChatsApp.getInstance()!!.getSessionKey())
        params.add("Talk", contact.getTalkId())
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/mail")
        val req = e_2.L(endpoint, "getInfoByTalkId", params)
        // ResponseCallback gets the contact whose talk id was sent, kind 8 and the callback.
        req.successCallback = ResponseCallback(contact, 8, callback)
        req.execute()
    }

    fun leaveTalk(source: Context?, contact: ContactModel, delete: Boolean, callback: CompletionCallback?) {
        val params = RequestParams()
        params.add("CK", SpacesChatsApp.getInstance()!!.getSessionKey())
        params.add("Contact", contact.getOuterId())
        // The talk being left: its confirmed leave (ApiResponseCallback 5) updates the cache and the screens.
        FlagStore.set("LEAVE_TALK:" + contact.getOuterId())
        // Delete goes out as 1 only when asked; otherwise no Delete param is sent.
        if (delete) {
            params.add("Delete", 1)
        }
        val action = ApiRequest.SRCFile
        val endpoint = e_2.t("api/mail")
        val req = e_2.L(endpoint, "leaveTalk", params)
        // ApiResponseCallback with kind 5 gets the contact, the completion callback (which may be
        // null) and the source.
        req.successCallback = ApiResponseCallback(contact, callback, source, 5)
        req.execute()
    }

    fun updateContactList(contact: ContactModel?, oldValue: Int, List: Int, positive: Boolean, resource: Int) {
        if (contact == null) return
        // Only 0, 2 and 3 are written back as the contact's list. Any other oldValue, for example
        // 1, leaves the list as it was.
        when (oldValue) {
            0 -> contact.setList(0)
            2 -> contact.setList(2)
            3 -> contact.setList(3)
        }
        val id = contact.getOuterId()
        // When positive is set, the network handler runs the task that carries resource. Otherwise
        // the database task runs without resource and with a null last argument.
        if (positive) {
            ControllerHandlers.networkHandler!!.post(UpdateContactListRunnable(id, resource, oldValue, List, contact))
        } else {
            ControllerHandlers.databaseHandler!!.post(UpdateContactListDbRunnable(contact, oldValue, id, List, null))
        }
    }

    fun postContactUpdate(contact: ContactModel?, silent: Boolean, viaNetwork: Boolean) {
        if (contact == null) return
        if (viaNetwork) {
            // DispatchRunnable with kind 4 runs on the network thread, or else
            // UpdateContactDbRunnable runs on the database thread; silent is passed either way.
            ControllerHandlers.networkHandler!!.post(DispatchRunnable(contact, silent, 4))
        } else {
            ControllerHandlers.databaseHandler!!.post(UpdateContactDbRunnable(contact, silent, null))
        }
    }

    fun notifyContact(contact: ContactModel?, viaNetwork: Boolean) {
        if (contact == null) return
        if (viaNetwork) {
            // The network path posts one task with kind 0. The database path posts a kind 1 task
            // and also StartupTask(6) on the main handler. Those two run on different threads, so
            // their relative order is not fixed.
            ControllerHandlers.networkHandler!!.post(NotifyContactRunnable(contact, 0))
        } else {
            ControllerHandlers.databaseHandler!!.post(NotifyContactRunnable(contact, 1))
            ControllerHandlers.mainHandler!!.post(NotifyMainRunnable(6))
        }
    }

    /**
     * Takes the contact off every open contact list, each on its loader's main-thread handler;
     * viaNetwork picks the handler the walk runs on, as for the other contact updates.
     */
    fun removeContact(contact: ContactModel?, viaNetwork: Boolean) {
        if (contact == null) return
        val handler = if (viaNetwork) ControllerHandlers.networkHandler else ControllerHandlers.databaseHandler
        handler.post {
            // Cleared references are skipped but, unlike in broadcastRoomId, they stay in
            // instances.
            for (ref in ContactListLoader.instances) {
                val loader = ref.get() ?: continue
                // The lookup and the removal run on the loader's own handler, so the adapter is
                // touched only there. An id that is no longer shown removes nothing.
                loader.handler.post {
                    val shown = loader.adapter.dataStore.findById(contact.outerId)
                    if (shown != null) {
                        loader.adapter.removeModel(shown)
                    }
                }
            }
        }
    }

    /**
     * A null or non-viewer context falls through to hideProgress.
     */
    // The answer handlers' name for the same step: the context's "loading" notice ends.
    fun onResponse(context: Context?) = reloadRooms(context)

    fun reloadRooms(context: Context?) {
        if (context is MediaViewerActivity) {
            // A viewer releases its pending task instead of the global progress being hidden.
            context.releasePendingTaskL()
        } else {
            UiUtils.hideProgress()
        }
    }

    fun broadcastRoomId(roomId: Int) {
        // An explicit iterator lets cleared weak references be removed during the walk.
        val iterator = ContactListLoader.instances.iterator()
        while (iterator.hasNext()) {
            val screen = iterator.next().get()
            if (screen != null) {
                // contactsState!! throws for a screen without state. Only modes 0 and 6 take the
                // room id. For example, with three entries where one is cleared, one is in mode 2
                // and one is in mode 0: the cleared entry is removed, the mode 2 screen keeps its
                // room id, and the mode 0 screen gets roomId.
                if (screen.contactsState!!.mode == 0 || screen.contactsState!!.mode == 6) {
                    screen.roomId = roomId
                }
            } else {
                iterator.remove()
            }
        }
    }

    /**
     * A single value held on the object, shared by every caller; nothing shown here reads or
     * writes it.
     */
    var sharedText: String? = null

}
