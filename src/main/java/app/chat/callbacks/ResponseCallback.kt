/*
 * Routes many asynchronous server replies and list-scan callbacks through one two-argument
 * function, with the integer kind choosing the branch and the two captured values supplying the
 * branch's context. Most branches read fields from the JSONObject passed as the second argument,
 * fill models or a ResultList, and then hand off to a loader, adapter, callback or a task queued
 * on the main thread or in the background. Branches 4, 12 and 19 also use the first argument, as a
 * position or a node. Every branch casts its captures to fixed types, so the kind and the two
 * captures must be chosen together when the instance is built. Only branch 19 returns something
 * other than Unit.
 */
package app.chat.callbacks

import app.core.DispatchRunnable
import app.core.HtmlTextHelper
import app.attach.AppUtils
import app.attach.AttachCallbacks
import app.attach.AttachPicker
import app.attach.BitmapLoadCallback as LoaderCallback
import app.attach.UploadCounter
import app.attach.UploadResponseHandler
import app.upload.RequestParams
import app.chat.async.BlacklistPageRequest
import app.chat.async.ChatApi
import app.chat.async.ChatMessageLoader
import app.chat.async.ContactListLoader
import app.chat.async.PagedRequest
import app.chat.async.ResultList
import app.chat.handlers.ZagsListAdapter
import app.chat.ui.FriendsListAdapter
import app.chat.ui.ProfileHeaderFragment
import app.chat.ui.VideoPlayerFragment
import app.chats.async.ContactsPagerAdapter
import app.chats.async.FragmentTask
import app.chats.async.SearchContactsAdapter
import app.contacts.ContactTabs
import app.errors.UploadException
import app.handlers.IdHandler
import app.holder.MultiRoleHolder
import app.mail.dialog.ContactCallback
import callbacks.CompletionCallback
import app.nodes.BasicNode
import app.nodes.Node
import app.responses.ZagsJournalLoader
import app.notification.NotificationPoster
import app.chat.notify.PushHandler
import app.chat.notify.UrlPictureLoader
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BlackListUserModel
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.TopPanelCountersModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkInfoModel
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Shared two-argument callback; [kind] selects which response or item handler runs.
 */
class ResponseCallback(
    private val captured: Any?,  // primary capture slot
    /** selects which handler runs */
    private val kind: Int,
    private val capturedAux: Any? // secondary capture slot
) : Function2<Any?, Any?, Any?> {

    /**
     * Builds kind 10 with ChatApi as the primary capture and IdHandler.DEFAULT as the secondary
     * one, so the reply's "id" is stored on ChatApi and then passed to that handler.
     */
    constructor() : this(ChatApi, 10, IdHandler.DEFAULT)

    /**
     * Most branches treat arg2 as the payload, and some ignore arg1. A capture or argument of the
     * wrong type for the kind fails with a ClassCastException before any work is done, and a
     * missing required JSON key throws JSONException out of the branch.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        when (kind) {
            0 -> {
                // The captured adapter and the outer task's list, map, iterator, offset, hash and
                // notify state go into a new ContactSyncTask together with this reply, so the sync
                // continues off the calling thread.
                val obj = arg2 as JSONObject
                val outer = capturedAux as ContactsSyncTask
                val adapter = captured as ContactsSyncAdapter
                SpacesChatsApp.runInBackground(ContactSyncTask(
                    adapter,
                    outer.list,
                    outer.map,
                    obj,
                    outer.added,
                    outer.iterator,
                    outer.offset,
                    outer.hash,
                    outer.notify
                ))
            }
            1 -> {
                val obj = arg2 as JSONObject
                // A reply without "records" throws here, before any pagination is read.
                val records = obj.getJSONArray("records")
                val count = records.length()
                for (i in 0 until count) {
                    val model = ZagsRecordModel()
                    val item = records.getJSONObject(i)
                    model.setAttributes(item)
                    // The registration date is negated, so a later date gets a smaller sort value:
                    // regDate 200 becomes -200, which is below the -100 of regDate 100.
                    model.setSortValue(-model.regDate.toDouble())
                    (captured as ResultList).add(model)
                }
                val loader = capturedAux as ZagsJournalLoader
                // With a non-null "pagination" object, the adapter gets the server's paging.
                // Without one, the adapter is told about the current page only when it is past
                // page 1.
                if (obj.has("pagination") && !obj.isNull("pagination")) {
                    val adapter = loader.adapter as ZagsListAdapter
                    val model = PaginationModel()
                    val pagObj = obj.getJSONObject("pagination")
                    model.setAttributes(pagObj)
                    adapter.setPagination(model, 0)
                } else if (loader.page > 1) {
                    val adapter = loader.adapter as ZagsListAdapter
                    adapter.onPageRequested(loader.page)
                }
            }
            2 -> {
                val loader = capturedAux as AttachPicker
                val upload = captured as AttachModel
                val obj = arg2 as JSONObject
                // A reply without "url" marks the attachment as failed, reports the exception to
                // its listeners and ends the branch, so no request is built.
                val url = try {
                    obj.getString("url")
                } catch (e: JSONException) {
                    upload.onError()
                    upload.fireOnFailed(e)
                    return Unit
                }
                try {
                    val request = RequestParams()
                    request.add("pchat", 1)
                    // A local file takes priority over a content URI. If neither is set, the
                    // request carries no file part.
                    if (upload.getLoadFile() != null) {
                        val f = upload.getLoadFile()!!
                        // Files longer than 209715200 bytes are rejected before upload. The
                        // UploadException is caught below and reported on the main thread, not
                        // thrown to the caller.
                        if (f.length() > 209715200L) {
                            throw UploadException(SpacesChatsApp.getStringResource(2132017965) + " " + AppUtils.formatFileSize(209715200L))
                        }
                        request.add("myFile", upload.getLoadFile()!!)
                    } else if (upload.uploadUri != null) {
                        request.addFile(upload.uploadUri!!, upload.uploadName!!)
                    }
                    request.add("add", 1)
                    request.add("file", 1)
                    request.add("json", 1)
                    // The folder id picks one parameter. Any id of 0 or more is sent as "dir", -1
                    // adds "Ss", -2 adds "Att", and anything below -2 adds none.
                    val dirId = loader.dirId
                    if (dirId > -1) {
                        request.add("dir", dirId)
                    } else if (dirId == -1) {
                        request.add("Ss", 1)
                    } else if (dirId == -2) {
                        request.add("Att", 1)
                    }
                    // Lazily create the shared holder before reading the session id
                    if (MultiRoleHolder.instance == null) {
                        MultiRoleHolder.instance = MultiRoleHolder(6)
                    }
                    val holder = MultiRoleHolder.instance!!
                    // This throws if the holder has no session id. The catch below turns that into
                    // the same main-thread error report as any other build failure.
                    request.add("sid", holder.readSessionId()!!)
                    request.add("hash", upload.hashCode())
                    // The shared counter makes each tag unique across uploads. If the counter
                    // stood at 4, this upload is tagged "UPLOAD_TEMP5".
                    val suffix = UploadCounter.counter.incrementAndGet()
                    val tag = "UPLOAD_TEMP$suffix"
                    upload.setLoadingTag(tag)
                    // The upload is sent to the returned url with json=1 appended. The progress
                    // tag matches the tag just set on the attachment, so progress events can be
                    // linked to this upload. Success and failure each get their own
                    // AttachCallbacks, with 0 for success and 1 for failure.
                    val builder = com.bumptech.glide.e_2.L("$url&json=1", null, request)
                    builder.syncMode = true
                    builder.progressTag = tag
                    builder.responseHandler = UploadResponseHandler(upload, loader)
                    builder.successCallback = AttachCallbacks(upload, 0)
                    builder.errorCallback = AttachCallbacks(upload, 1)
                    builder.execute()
                } catch (e: Exception) {
                    // Any failure while building or starting the request, including the size
                    // limit, is posted to the main thread as an error action on the attachment.
                    SpacesChatsApp.postToMainThread(UiActionRunnable(upload, 8, e))
                }
            }
            3 -> {
                val obj = arg2 as JSONObject
                // counterKeys maps each tab key to the JSON field holding that tab's count. The
                // tab for the list currently shown is skipped, so only the other tabs get a badge.
                for (entry in ContactTabs.counterKeys.entries) {
                    val key = (entry.key as Number).toInt()
                    val value = entry.value as String
                    if ((captured as ContactsFragment).listType == key) {
                        continue
                    }
                    val cb = capturedAux as ContactsPagerAdapter
                    val tab = cb.tabViews.get(key) as TextView?
                    if (tab != null) {
                        // Only tabs that have a view are read. A missing count field for such a
                        // tab throws and stops the loop partway.
                        val count = obj.getInt(value)
                        // The text view is updated through a posted action because this callback
                        // may not run on the main thread. The count is padded with spaces, for
                        // example " 7 ".
                        SpacesChatsApp.postToMainThread(UiActionRunnable(tab, 14, " $count "))
                    }
                }
            }
            4 -> {
                // The position is relative to the data items, so the adapter's header count is
                // added before notifying. With 2 header items and position 5, row 7 is refreshed.
                val capturedHolderPosition = (arg1 as Number).toInt()
                val model = arg2 as SortedModel
                if (model is SearchUserModel) {
                    if (model.name == captured as String) {
                        val adapter = capturedAux as SearchContactsAdapter
                        val holderPosition = adapter.headerItems.size + capturedHolderPosition
                        adapter.observable.notifyRangeChanged(holderPosition, 1)
                    }
                }
            }
            5 -> {
                // The progress indicator is hidden even when the reply is null. Only a non-null
                // reply is passed on, with its "code", to the fragment task on the main thread.
                val obj = arg2 as JSONObject?
                AppUtils.hideProgress()
                if (obj != null) {
                    SpacesChatsApp.postToMainThread(FragmentTask(
                        obj.getInt("code"),
                        captured as NewMessageFragment,
                        obj,
                        capturedAux as SearchEmailModel
                    ))
                }
            }
            6 -> {
                val obj = arg2 as JSONObject
                val items = obj.getJSONArray("list")
                val count = items.length()
                val list = captured as ResultList
                for (i in 0 until count) {
                    val item = items.getJSONObject(i)
                    val model = BlackListUserModel()
                    model.setAttributes(item)
                    list.add(model)
                }
                // Pages here are 30 items wide. At offset 60 with a total of 85, 60 + 30 reaches
                // 85, so hasMore is cleared and no further page is requested.
                val total = obj.getInt("count")
                val req = capturedAux as BlacklistPageRequest
                if (req.offset + 30 >= total) {
                    list.hasMore = false
                }
            }
            7 -> {
                val obj = arg2 as JSONObject
                val widgets = obj.getJSONArray("widgets")
                val count = widgets.length()
                for (i in 0 until count) {
                    val model = ChatMessageModel()
                    val widget = widgets.getJSONObject(i)
                    model.setAttributes(widget)
                    (captured as ResultList).add(model)
                }
                val loader = capturedAux as ChatMessageLoader
                // Both values fall back to 0 when missing. That makes loadedCount 0 and isLoading
                // false.
                loader.loadedCount = obj.optInt("usersCnt", 0)
                loader.isLoading = obj.optInt("showDisableLink", 0) > 0
            }
            8 -> {
                // For a null reply, neither the contact name nor the callback is touched.
                val obj = arg2 as JSONObject?
                if (obj != null) {
                    val talkInfo = TalkInfoModel()
                    talkInfo.setAttributes(obj)
                    // An empty title keeps the contact's existing name, but the callback still
                    // receives the parsed talk info.
                    if (!TextUtils.isEmpty(talkInfo.title)) {
                        (captured as ContactModel).setName(talkInfo.title)
                    }
                    (capturedAux as (Any?) -> Unit).invoke(talkInfo)
                }
            }
            9 -> {
                val obj = arg2 as JSONObject
                val contacts = obj.getJSONArray("contacts")
                val count = contacts.length()
                val loader = captured as ContactListLoader
                for (i in 0 until count) {
                    val item = contacts.getJSONObject(i)
                    // Items that the loader turns into null are skipped entirely. They are neither
                    // submitted nor added to the result list.
                    val model = ContactListLoader.createContactModel(loader, item)
                    if (model != null) {
                        val adapterCb = ContactCallback(model, 1)
                        loader.submit(adapterCb)
                        (capturedAux as ResultList).add(model)
                    }
                }
                // The "counters" object is required, while its "new" count defaults to 0.
                loader.roomId = obj.getJSONObject("counters").optInt("new", 0)
            }
            10 -> {
                val obj = arg2 as JSONObject
                // The id is stored on the captured ChatApi before the handler sees it, so code run
                // by the handler can already read the new value.
                val id = obj.getString("id")
                (captured as ChatApi).sharedText = id
                (capturedAux as (String) -> Unit).invoke(id)
            }
            11 -> {
                val obj = arg2 as JSONObject
                val members = obj.getJSONArray("members")
                val count = members.length()
                val list = captured as ResultList
                for (i in 0 until count) {
                    val item = members.getJSONObject(i)
                    val model = TalkMemberModel()
                    model.setAttributes(item)
                    list.add(model)
                }
                val total = obj.getInt("membersCnt")
                val req = capturedAux as PagedRequest
                // The reply ends paging once offset plus limit covers the member total. With
                // offset 40, limit 20 and a total of 55, 60 is at least 55, so hasMore becomes
                // false.
                if (req.offset + req.limit >= total) {
                    list.hasMore = false
                }
            }
            12 -> {
                // This works like branch 4, but for user list items in the friends adapter. A row
                // is refreshed only when its name equals the captured string.
                val capturedHolderPosition = (arg1 as Number).toInt()
                val model = arg2 as SortedModel
                if (model is UserListItemModel) {
                    if (model.name == captured as String) {
                        val adapter = capturedAux as FriendsListAdapter
                        val holderPosition = adapter.headerItems.size + capturedHolderPosition
                        adapter.observable.notifyRangeChanged(holderPosition, 1)
                    }
                }
            }
            13 -> {
                val obj = arg2 as JSONObject
                val bundle = Bundle()
                val fragment = captured as VideoPlayerFragment
                // The video must already be set on the fragment. Its type and outer id identify
                // the object for the vote and comment screens.
                bundle.putInt("object_type", fragment.video!!.type)
                bundle.putInt("object_id", fragment.video!!.outerId)
                val info = obj.getJSONObject("info")
                if (info.has("votingInfo")) {
                    val voting = info.getJSONObject("votingInfo")
                    // Voting data is keyed by outer id and type joined with an underscore. For
                    // outer id 42 and type 6, the key is "42_6".
                    val key = "${fragment.video!!.outerId}_${fragment.video!!.type}"
                    val voteInfo = voting.getJSONObject(key)
                    bundle.putInt("dislikes", voteInfo.getInt("dislikes_count"))
                    bundle.putInt("likes", voteInfo.getInt("likes_count"))
                    bundle.putBoolean("hide_dislike", voteInfo.has("hide_dislike") && voteInfo.optInt("hide_dislike", 0) > 0)
                    // Only the sign of the vote matters. A positive vote sets "liked", a negative
                    // one sets "disliked", and zero sets neither.
                    val vote = voteInfo.getInt("vote")
                    if (vote > 0) {
                        bundle.putBoolean("liked", true)
                    } else if (vote < 0) {
                        bundle.putBoolean("disliked", true)
                    }
                }
                bundle.putString("comment_url", info.getString("URL"))
                bundle.putInt("comments_cnt", info.getInt("commentCnt"))
                if (info.has("saveLink")) {
                    bundle.putString("add_url", info.getString("saveLink"))
                }
                if (info.optInt("canShare", 0) > 0) {
                    bundle.putBoolean("canShare", true)
                    bundle.putString("url", info.getString("URL"))
                }
                // The finished bundle, the fragment and the captured object reference are handed
                // to the main thread for the UI update.
                SpacesChatsApp.postToMainThread(DispatchRunnable(bundle, fragment, capturedAux as Ref.ObjectRef<*>, 21))
            }
            14 -> {
                val obj = arg2 as JSONObject
                val widgets = obj.getJSONArray("widgets")
                val playlist = captured as PlaylistModel
                // The track count before appending is compared with the count after. A page that
                // adds no tracks marks the playlist as exhausted, so paging stops.
                val before = playlist.tracks.size
                for (i in 0 until widgets.length()) {
                    playlist.tracks.add(MusicModel(widgets.getJSONObject(i)))
                }
                if (before == playlist.tracks.size) {
                    playlist.noMoreTracks = true
                }
                (capturedAux as CompletionCallback).onComplete()
                if (obj.has("plainParams") && !obj.isNull("plainParams")) {
                    // Each key in plainParams overwrites the key of the same name in the stored
                    // options. The merged object is written back as a JSON string.
                    val params = playlist.options!!.paramsObj()
                    val plain = obj.getJSONObject("plainParams")
                    for (key in plain.keys()) {
                        params.put(key, plain.getString(key))
                    }
                    playlist.options!!.params = params.toString()
                }
            }
            15 -> {
                val obj = arg2 as JSONObject
                val model = captured as TopPanelCountersModel
                // The reply is applied only while an update is marked as running. Clearing the
                // flag at the end makes a second reply for the same update do nothing.
                if (model.mUpdating) {
                    model.setCount(1, obj.getInt("1"))
                    model.setCount(2, obj.getInt("2"))
                    // A mail events reset asked for after this request (update clears the flag as it
                    // starts one) makes the count read here old: the reset's answer sets that count.
                    if (!model.mResetting) model.setCount(3, obj.getInt("3"))
                    model.color = obj.getString("color")
                    model.focusColor = obj.getString("focus_color")
                    // The colors are saved to preferences so they are available beyond this model
                    // instance.
                    SpacesChatsApp.instance!!.getSharedPreferences("_", 0).edit()
                        .putString("color", model.color)
                        .putString("focus_color", model.focusColor)
                        .apply()
                    val avatar = obj.getString("avatarUrl")
                    // The avatar is reloaded only when the URL differs from the session user's. An
                    // unchanged avatar skips the image load, but the action bar is still refilled
                    // when a fragment is present.
                    val sameAvatar = avatar == SpacesChatsApp.instance!!.getSessionUser()!!.avatar
                    val fragment = capturedAux as ProfileHeaderFragment?
                    if (!sameAvatar) {
                        val currentUser = SpacesChatsApp.instance!!.getSessionUser()!!
                        currentUser.avatar = avatar
                        fragment?.loadAvatar(avatar)
                    }
                    if (fragment != null) {
                        model.fillActionBar(fragment)
                    }
                    model.mUpdating = false
                }
            }
            16 -> {
                val obj = arg2 as JSONObject
                // The subtitle is stored on the contact before the runnable runs, so the runnable
                // sees the new value.
                val subtitle = obj.getString("subtitle")
                (captured as ContactModel).mTalkSubtitle = subtitle
                (capturedAux as Runnable).run()
            }
            17 -> {
                val obj = arg2 as JSONObject
                // Name and friend id are copied only when present. The reply's "code" is always
                // required and is what the callback receives.
                val hasName = obj.has("name")
                val contact = captured as SyncContactModel
                if (hasName) {
                    contact.setFriendName(obj.getString("name"))
                }
                if (obj.has("friend_id")) {
                    contact.setFriendId(obj.getInt("friend_id"))
                }
                (capturedAux as (Any?) -> Unit).invoke(obj.getInt("code"))
            }
            18 -> {
                val obj = arg2 as JSONObject
                // "objects" arrives as a JSON string and is parsed again here. An empty array
                // switches to the notification object carried in the secondary capture.
                val raw = obj.getString("objects")
                val arr = JSONArray(raw)
                val size = arr.length()
                val loader = captured as PushHandler
                if (size > 0) {
                    val first = arr.getJSONObject(0)
                    val header = first.optString("header")
                    val body = first.optString("body")
                    val imageUrl = first.optString("image")
                    // If the first object has neither header nor body text, no notification is
                    // built or shown.
                    if (header == "" && body == "") {
                        return Unit
                    }
                    var headerText = SpannableString("")
                    var bodyText = SpannableString("")
                    if (header != "") {
                        // The header is turned into plain text and made bold across its whole
                        // length. The body stays unstyled, and a newline separates the two in the
                        // final text.
                        headerText = SpannableString(HtmlTextHelper(header).getPlainText())
                        headerText.setSpan(StyleSpan(Typeface.BOLD), 0, headerText.length, 33)
                    }
                    if (body != "") {
                        bodyText = SpannableString(HtmlTextHelper(body).getPlainText())
                    }
                    val context = SpacesChatsApp.instance!!.applicationContext
                    val text = TextUtils.concat(headerText, "\n", bodyText)
                    obj.getString("url")
                    val poster = NotificationPoster(
                        context,
                        "",
                        1000,
                        "Популярное в вашей ленте",
                        text,
                        "Популярное в вашей ленте"
                    )
                    poster.autoCancel = true
                    loader.notification = poster
                    if (obj.getBoolean("no_big_picture")) {
                        loader.notification!!.noBigPicture = true
                    }
                    // With an image URL, showing the notification is left to the background
                    // picture loader in mode 0. Otherwise it is shown at once.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        SpacesChatsApp.runInBackground(UrlPictureLoader(imageUrl, loader, 0))
                    } else {
                        loader.notification?.show()
                    }
                } else {
                    // In this fallback, the title, message and ticker come from the captured
                    // payload's "notification" object, and all of them are required.
                    val notificationObj = (capturedAux as JSONObject).getJSONObject("notification")
                    val context = SpacesChatsApp.instance!!.applicationContext
                    val title = notificationObj.getString("title")
                    val message = notificationObj.getString("message")
                    val ticker = notificationObj.getString("ticker")
                    notificationObj.getString("url")
                    val poster = NotificationPoster(
                        context,
                        "",
                        1000,
                        title,
                        message,
                        ticker
                    )
                    poster.autoCancel = true
                    loader.notification = poster
                    if (notificationObj.optBoolean("no_big_picture")) {
                        loader.notification!!.noBigPicture = true
                    }
                    val icon = notificationObj.optString("icon")
                    // With an icon, a bitmap callback is set on the handler before the icon loader
                    // is posted in mode 1, so the callback exists when the loader finishes.
                    // Without an icon, the notification is shown at once.
                    if (icon != "") {
                        loader.iconCallback = LoaderCallback(4, loader)
                        SpacesChatsApp.postToMainThread(UrlPictureLoader(icon, loader, 1))
                    } else {
                        loader.notification!!.show()
                    }
                }
            }
            19 -> {
                val first = arg1 as Node
                val second = arg2 as Node
                // Returns true only when the first node equals the primary capture and the second
                // equals the secondary capture, checked in that order.
                return first == captured as BasicNode && second == capturedAux as BasicNode
            }
            else -> {
                // Stores each element into the next free slot of the array.
                val element = arg2 as CoroutineContext.Element
                // The index is read and then incremented, so the first element goes to slot 0 and
                // the counter becomes 1. The array must have a slot for every element passed in.
                val index = (capturedAux as Ref.IntRef).element++
                (captured as Array<CoroutineContext?>)[index] = element
            }
        }
        return Unit
    }
}
