/*
 * Routes the status code and JSON body of a finished API request to one of ten handlers, chosen by
 * the integer branch fixed at construction. The public invoke casts the two untyped arguments and
 * passes them to the private invoke. There, the three untyped slots target, owner and extra are
 * cast to whatever that branch expects. Branches 0 to 8 handle login errors, the pendings and
 * friends pages, one-line confirmations, leaving a talk, contact lookups and attachments. Any
 * other branch number falls through to filling a message list for one contact. Each handler writes
 * into loaders, adapters and result lists that the caller supplied.
 */
package app.attach

import android.content.Context
import android.util.Log
import app.chat.async.BaseSyncController
import app.chat.async.ChatApi
import app.chat.async.ContactAttachLoader
import app.chat.async.ContactListLoader
import app.chat.async.ContactPosition
import app.chat.async.ContactReadTask
import app.chat.async.ContactTypeRef
import app.chat.async.FadeOutRunnable
import app.chat.async.FriendsFilter
import app.chat.async.FriendsLoader
import app.chat.async.MailPageRequest
import app.chat.async.MessageListLoader
import app.chat.async.MessagePageRequest
import app.chat.async.ResultList
import app.chat.async.SizedPageRequest
import app.chat.async.SortHeader
import app.chat.ui.FriendsListAdapter
import app.friends.PendingsAdapter
import app.glue.MediaViewerActivity
import pending.PendingsRequest
import app.pending.PendingsLoader
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import flags.FlagStore
import functions.NoArgAction
import functions.TwoArgAction
import login.LoginTask
import org.json.JSONArray
import org.json.JSONObject
import app.upload.RequestParams

/**
 * Handles an API response (status code, JSON body); [branch] selects which request it belongs to.
 */
class ApiResponseCallback(
    private val target: Any?,
    private val owner: Any?,
    private val extra: Any?,
    private val branch: Int
) : TwoArgAction<Any?, Any?, Unit> {
    /**
     * Stores the context as target, the listener as owner and the phone number as extra, so branch
     * 0 later reads the number back from extra.
     */
    constructor(phoneNumber: String?, context: Context?, listener: Any?, branch: Int) : this(
        context,
        listener,
        phoneNumber,
        branch
    )

    /**
     * Turns the first argument into an Int through Number, so any numeric boxed type is accepted.
     * For branches 1 and 4 to 9 and above, a null body makes the non-null JSONObject cast throw
     * before any handler runs; branches 0, 2 and 3 let null through.
     */
    override fun invoke(
        `fun`: Any?,
        inlinable: Any?
    ) {
        // All arms call the same private overload; they differ only in whether the body's cast may
        // be nullable.
        when (branch) {
            0 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject?)
            1 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            2 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject?)
            3 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject?)
            4 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            5 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            6 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            7 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            8 -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
            else -> return invoke((`fun` as Number).toInt(), inlinable as JSONObject)
        }
    }

    /**
     * The status code is used only by branch 0's log line, and the body is dereferenced with !! in
     * every branch that reads it except 0.
     */
    private fun invoke(mwTaskId: Int, response: JSONObject?) {
        when (branch) {
            0 -> {
                // A null body skips all error handling, but the status code is still logged below.
                if (response != null) {
                    // getInt throws JSONException when "code" is absent, so a body without it
                    // never reaches the login task.
                    val errCode: Int = response.getInt("code")
                    var task : LoginTask? = owner as LoginTask?

                    // Code 1007: check the session instead of reporting the error
                    if (errCode == 1007) {
                        // Builds a "check" request against the session endpoint with the login
                        // request parameters from target. Its success handler receives the phone
                        // number from extra and the same login task, so the login flow continues
                        // from there.
                        val request = com.bumptech.glide.e_2.L(
                            com.bumptech.glide.e_2.t("api/session"),
                            "check",
                            target as RequestParams?
                        )
                        // Both extra and owner must be non-null here, or this line throws.
                        request.successCallback = LoginResponseHandler((extra as String?)!!, task!!)
                        request.errorCallback = OnlineStatusCallback.sessionRefresh
                        request.execute()
                    } else {
                        (task!!.callback as CompletionCallback).extras.putInt("code", errCode)
                        task.running = false

                        // Code 26 ends the task quietly, with no message shown.
                        if (errCode != 26) {
                            var message2: String
                            // Code -1 shows a fixed string resource. Any other code shows text
                            // that the helper derives from the response body.
                            if (errCode == -1) {
                                message2 = app.util.AppStrings.getString2(2132018301)
                            } else {
                                message2 = com.bumptech.glide.e_2.w(response)
                            }

                            (task.context as Context? as? MediaViewerActivity)?.showMessageWithLink(
                                -1,
                                message2, ""
                            )
                        }
                    }
                }
                // Runs for every branch-0 outcome, including the session-check path and a null
                // body.
                Log.e("ERROR", "STATUS CODE " + mwTaskId)
                return

            }

            1 -> {
                // Each pending entry becomes a list item, added to target in the order the server
                // sent it.
                var array : JSONArray = response!!.getJSONArray("pendings")
                var length : Int = array.length()
                var i : Int = 0

                while (i < length) {
                    val json : JSONObject = array.getJSONObject(i)
                    val item : UserListItemModel = UserListItemModel()
                    item.setAttributes(json)
                    // Items get descending sort values by arrival order, half a step off the
                    // whole numbers: compareTo takes -1.0 for "unset", which index 1 would be.
                    // Index 0 gets -0.5 and index 2 gets -2.5.
                    item.sortValue = -i - 0.5
                    (target as ResultList).add(item)
                    i += 1
                }

                // Pagination from the response replaces the adapter's model, with mode argument 0.
                // Without it, pages after the first only report the page number to the adapter.
                val loader = owner as PendingsLoader
                if (response.has("pagination") && !response.isNull("pagination")) {
                    val adapter = loader.adapter as PendingsAdapter
                    val pagination : PaginationModel = PaginationModel()
                    pagination.setAttributes(response.getJSONObject("pagination"))
                    adapter.setPaginationModel(
                        pagination,
                        0
                    )
                } else if (loader.page > 1) {
                    (loader.adapter as PendingsAdapter).onLoadingChanged(loader.page)
                }

                // With offset 60, a count of 90 gives 90 <= 90, so complete is set to false. A
                // count of 91 leaves the flag untouched.
                if (response.getInt("count") <= (extra as PendingsRequest).offset + 30) {
                    (target as ResultList).complete = false
                    return
                }
                return

            }
            2 -> {
                // Hides the progress indicator before the event and the message. The owner
                // callback runs last, after the UI has been updated.
                AppUtils.hideProgress()
                // Event 5 carries the identifier held in extra. Branch 3 sends event 6 in the same
                // way.
                ListenerRegistry.instance.dispatch(5, extra as String?)
                (target as Context? as? MediaViewerActivity)?.showMessageWithLink(
                    -1,
                    app.util.AppStrings.getString2(2132018419), ""
                )
                (owner as (() -> Any?)?)!!.invoke()
                return

            }

            // Unlike branch 2, this path does not hide a progress indicator, and its completion
            // hook is a Runnable.
            3 -> {
                ListenerRegistry.instance.dispatch(6, extra as String?)
                (target as Context? as? MediaViewerActivity)?.showMessageWithLink(
                    -1,
                    app.util.AppStrings.getString2(2132018420), ""
                )
                (owner as Runnable?)!!.run()
                return

            }

            4 -> {
                // A set of more than one element shows one string resource; a set of zero or one
                // element shows the other. The extra callback then runs either way.
                if ((target as MutableSet<*>?)!!.size > 1) {
                    (owner as Context? as? MediaViewerActivity)?.showMessageWithLink(
                        -1,
                        app.util.AppStrings.getString2(2132018427), ""
                    )
                } else {
                    (owner as Context? as? MediaViewerActivity)?.showMessageWithLink(
                        -1,
                        app.util.AppStrings.getString2(2132018422), ""
                    )
                }
                (extra as (() -> Any?)?)!!.invoke()
                return

            }

            5 -> {
                // A missing "left" field counts as 0, so it takes the failure path and shows the
                // error string.
                if (response!!.optInt("left", 0) != 1) {
                    (extra as Context? as? MediaViewerActivity)?.showMessageWithLink(
                        -1,
                        app.util.AppStrings.getString2(2132017899), ""
                    )
                    return
                }
                // Creates the shared flag store on first use, with an empty map, so the lookup
                // below never sees a null instance.
                if (FlagStore.instance == null) {
                    val store = FlagStore(8)
                    FlagStore.instance = store
                    store.entries = HashMap()
                }
                val store = FlagStore.instance!!
                val contact = target as ContactModel?
                if (store.isFlagSet("LEAVE_TALK:" + contact!!.outerId)) {
                    var id : Int = contact.outerId
                    var msg : String = response.getString("message")
                    // Posts a read task with the contact id, the server message and type byte 6 to
                    // the database handler. This needs a non-null handler.
                    BaseSyncController.databaseHandler!!.post(ContactReadTask(id, msg, 6.toByte()))
                    // Event 25 carries the contact id and the server's message. The optional
                    // completion callback runs afterwards.
                    ListenerRegistry.instance.dispatch(25, contact.outerId, response.getString("message"))
                    (owner as CompletionCallback?)?.callback()
                    return
                }
                return

            }

            6 -> {
                // Keys are contact ids. A null value marks an id the server could not return, and
                // that id goes to target. Any other value becomes a model built by the loader and
                // goes to extra.
                var contacts : JSONObject = response!!.getJSONObject("contacts")
                var ids: Iterator<String> = contacts.keys()
                while (ids.hasNext()) {
                    // The try covers each key on its own, so a non-numeric key or a malformed
                    // entry is logged and the loop moves on to the next key.
                    try {
                        var id : String = ids.next() as String
                        if (contacts.isNull(id)) {
                            (target as MutableList<Int?>?)!!.add(id.toInt())
                        } else {
                            (extra as ArrayList<ContactModel?>?)!!.add(
                                (owner as ContactListLoader?)!!.createContactModel(
                                    contacts.getJSONObject(id)
                                )
                            )
                        }
                    } catch (th: Throwable) {
                        Log.e("ERROR", th.toString())
                    }
                }
                return

            }

            7 -> {
                // Every friend entry is parsed and added to target, whatever the filter.
                var friends : JSONArray = response!!.getJSONArray("friends")
                var i : Int = 0
                val friendsCount: Int = friends.length()
                while (i < friendsCount) {
                    var json : JSONObject = friends.getJSONObject(i)
                    val item : UserListItemModel = UserListItemModel()
                    item.setAttributes(json)
                    (target as ResultList?)!!.add(item)
                    i++
                }
                val loader = owner as FriendsLoader
                // Pagination, sort headers and link lists are applied only when the loader's
                // filter asks for pending entries only. For a null filter or false, they are
                // skipped.
                if ((loader.ipSource as FriendsFilter?)?.pendingOnly == true) {
                    val adapter = loader.adapter
                    if (response.has("pagination") && !response.isNull("pagination")) {
                        val friendsAdapter = adapter as FriendsListAdapter
                        val paginationModel : PaginationModel = PaginationModel()
                        paginationModel.setAttributes(response.getJSONObject("pagination"))
                        // Same pagination handling as branch 1, but with mode argument 1.
                        friendsAdapter.setPaginationModel(
                            paginationModel,
                            1
                        )
                    } else if (loader.page > 1) {
                        (adapter as FriendsListAdapter).onLoadingChanged(loader.page)
                    }
                    if (response.has("sorts") && !response.isNull("sorts")) {
                        val sorts : JSONArray = response.getJSONArray("sorts")
                        val result : ArrayList<SortHeader> = ArrayList<SortHeader>()
                        val sortsCount : Int = sorts.length()
                        for (j in 0 until sortsCount) {
                            val group : JSONObject = sorts.getJSONObject(j)
                            var title: String = group.getString("title")
                            // Missing count and icon fields default to 0, and a missing tag
                            // defaults to -1.
                            var count : Int = group.optInt("count", 0)
                            var icon : Int = group.optInt("S", 0)
                            var tag : Int = group.optInt("G", -1)
                            var sort : SortHeader? = SortHeader(count, icon, tag, title)
                            // Only groups without a "G" key become headers, so tagged groups are
                            // built and then dropped.
                            if (!group.has("G")) {
                                result.add(sort!!)
                                if (group.has("url")) {
                                    group.getString("url")
                                }
                            }
                        }
                        // Replaces the loader's previous suggestion list, which is left unchanged
                        // when "sorts" is absent.
                        loader.suggestionItems = result
                    }
                    // The top and bottom link arrays are parsed by the shared API helper into the
                    // loader's two item lists.
                    loader.friendItems = ChatApi.parseLinks("topLinks", response)
                    loader.requestItems = ChatApi.parseLinks("bottomLinks", response)
                    response.optInt("pendingsCnt", 0)
                }
                // optInt makes a missing count 0. Any non-negative offset then satisfies 0 <=
                // offset + 30, so complete is set to false.
                if (response.optInt("count", 0) <= (extra as MessagePageRequest?)!!.offset + 30) {
                    (target as ResultList?)!!.complete = false
                    return
                }
                return

            }

            8 -> {
                val loader = target as ContactAttachLoader
                var attaches: JSONArray = response!!.getJSONArray("attaches")
                var i: Int = 0
                var length: Int = attaches.length()
                val results = owner as ResultList
                while (i < length) {
                    try {
                        var attachment = attaches.getJSONObject(i) as JSONObject

                        // The parser is told whether the requested attachment type is 5. The
                        // result is kept only when its upload type equals that requested type.
                        var widget: AttachModel? = AppUtils.parseAttachmentJson(
                            attachment.getJSONObject("widget"),
                            (loader.ipSource!! as ContactTypeRef).type == 5
                        )
                        if (widget != null && widget.uploadType == (loader.ipSource!! as ContactTypeRef).type) {
                            // The widget gets the id of its enclosing attachment entry, not an id
                            // from the widget JSON.
                            widget.outerId = attachment.getInt("id")
                            results.add(widget)
                        }
                    } catch (e: Throwable) {
                        // attachments that fail to parse are skipped
                    }
                    i++
                }
                // The page size here comes from the request's limit rather than a fixed 30. With
                // offset 20, limit 20 and count 35, 35 <= 40 sets complete to false.
                if (response.getInt("count") <= (extra as MailPageRequest).offset + extra.limit) {
                    results.complete = false
                    return
                }
                return

            }
        }
        // Reached for any branch above 8. Here target is the message loader, owner is the page
        // request and extra is the result list.
        val loader = target as MessageListLoader
        val contact: ContactModel = (loader.ipSource!! as ContactPosition).contact
        // The contact is updated and saved while holding its monitor. Other code that synchronizes
        // on the same contact instance therefore cannot interleave with the update.
        synchronized(contact) {
            (loader.ipSource!! as ContactPosition).contact.setAttributes(
                response!!.getJSONObject(
                    "contact_info"
                )
            )
            (loader.ipSource!! as ContactPosition).contact.save()
        }
        val alert: FadeOutRunnable? = loader.viewRef!!.get() as FadeOutRunnable?
        val messages: JSONArray = response!!.getJSONArray("messages")
        var i: Int = 0
        val msgCount: Int = messages.length()
        // Each message gets its contact set. Received messages get that contact as author, and
        // sent ones get the session user's contact.
        while (i < msgCount) {
            try {
                val `object`: JSONObject = messages.getJSONObject(i)
                var message: MessageModel = MessageModel(`object`)
                message.contact = (loader.ipSource!! as ContactPosition).contact
                message.author = if (message.isReceived) (loader.ipSource!! as ContactPosition).contact else SpacesChatsApp.instance!!
                        .sessionUser!!.contact

                // Position index 1 marks every message on the page as a favorite, and index 4
                // marks it as in the garbage. Other indexes change neither flag.
                when ((loader.ipSource!! as ContactPosition).index) {

                    1 -> message.favorite = true
                    4 -> message.inGarbage = true
                }
                // Links the contact to the parsed object whose id matches its last received
                // message id.
                if ((loader.ipSource!! as ContactPosition).contact.lastReceivedMessageId == message.outerId) {
                    (loader.ipSource!! as ContactPosition).contact.lastReceivedMessage = message
                }
                // When the request's total is positive and a message's id equals it, totalCount
                // becomes the list size before that message is added. This is its zero-based
                // index: with two messages already added, totalCount is 2.
                if ((owner as SizedPageRequest).total > 0 && message.outerId == owner.total) {
                    loader.totalCount = (extra as ResultList).size
                }
                (extra as ResultList).add(message)
            } catch (th2: Throwable) {
                // A message that fails to build is printed and skipped, so one bad entry does not
                // drop the rest of the page.
                th2.printStackTrace()
            }
            i++
        }
        if ((owner as SizedPageRequest).total > 0) {
            // The time offset is read only when total is positive, and getInt then requires
            // "offset" to be present. A positive value turns on the adapter's top button.
            loader.timeOffset = response.getInt("offset")
            if (loader.timeOffset > 0) {
                loader.adapter.showTopButton = true
            }
        }
        return

    }
}
