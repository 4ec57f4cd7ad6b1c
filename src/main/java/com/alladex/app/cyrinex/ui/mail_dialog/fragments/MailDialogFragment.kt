/*
 * Shows one mail dialog's messages for a single contact as a paged list. onCreate reads the
 * contact and two modes from the arguments, or from the saved bundle, then builds the adapter and
 * a MessageListLoader whose first request covers the unread messages. onResume subscribes to
 * status updates, clears a notification, marks the dialog and sets up the hosting MailActivity,
 * and onPause undoes the subscription. onEvent reacts to registry events, filtered to the open
 * contact. onDestroy unregisters, releases attachment views and drops this loader from the shared
 * instance list. Nearly every method dereferences releaseController with !!, so onCreate must have
 * bound it first.
 */
package com.alladex.app.cyrinex.ui.mail_dialog.fragments

import app.attach.AppUtils
import app.attach.EventListener
import app.attach.ListenerRegistry
import support.OnlineStatusStore
import app.chat.async.AddAttachedTracks
import app.chat.async.BaseSyncController
import loaders.ContactFetcher
import app.chat.async.ContactPosition
import app.chat.async.FadeOutRunnable
import app.chat.async.MessageListLoader
import app.chat.async.SizedPageRequest
import app.chat.callbacks.DispatchTask2
import app.chat.callbacks.StartupTask
import app.chat.ui.PaginatedListFragment
import app.core2.MailApiHelper
import app.mail.dialog.ContactUpdateHandler
import app.mail.dialog.JsonCallback
import app.mail.dialog.MessageListAdapter
import app.mail.dialog.UploadCompleteCallback
import app.upload.RequestParams
import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import app.util.BundleUtils
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import playback.AnalyticsManager
import logging.Logger2 as SessionParams
import app.collections.SortedModelList
import decorations.SpacingItemDecoration
import notifications.AppEventsUploader
import java.lang.ref.WeakReference

/**
 * Registers itself with ListenerRegistry for seven event codes in onCreate and receives them
 * through onEvent.
 */
class MailDialogFragment : PaginatedListFragment(), EventListener, FadeOutRunnable {

    /**
     * Volatile makes a new contact written on one thread visible to reads on other threads. If the
     * arguments carry no "data" parcelable, onCreate throws at its first !!.
     */
    @Volatile
    var releaseController: ContactModel? = null
    // The open contact under the name the update handlers use.
    var contact: ContactModel? by this::releaseController

    /**
     * Passed into ContactPosition for the loader and copied into MailActivity on resume.
     */
    var listType = 0
    /**
     * Ends up only in the first request's total field.
     */
    var scpMode = 0
    lateinit var adapter: MessageListAdapter
    /**
     * One fixed instance, so the remove in onPause matches the add in onResume.
     */
    val reloadMessages = ContactUpdateHandler(this, 0)

    /**
     * Null until onCreate runs, so paging and refresh do nothing before then.
     */
    var listController: MessageListLoader? = null
    // The name MailActivity reads when it adds a sent message to the open dialog.
    val messagesController: MessageListLoader? get() = listController
    // The dialog by the id of its contact (0 before one is bound), as MailActivity.closeDialog
    // takes it.
    val dialogId: Int get() = releaseController?.outerId ?: 0

    /**
     * Asks the loader for its next page, as the list reaches its paging edge.
     */
    override fun onDataReady() {
        listController?.run { BaseSyncController.loadMore(this) }
    }

    /**
     * Hides the footer and resets the loader before the new load. It then reloads the first 30
     * rows from offset 0 and scrolls to the edge.
     */
    override fun refresh() {
        listController?.run {
            this@MailDialogFragment.adapter.footerShown = false
            reset(false)
            startLoad(SizedPageRequest(PAGE_SIZE, 0).apply {
                prepared = true
            })
            scrollToEdge()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All seven codes are dropped at once by removeListener(this) in onDestroy.
        ListenerRegistry.addListener(this, 0)
        ListenerRegistry.addListener(this, 1)
        ListenerRegistry.addListener(this, 5)
        ListenerRegistry.addListener(this, 6)
        ListenerRegistry.addListener(this, 9)
        ListenerRegistry.addListener(this, 26)
        ListenerRegistry.addListener(this, 57)
        var args = arguments
        // After a restore, the bundle saved in onSaveInstanceState stands in for the arguments, so
        // the same keys are read.
        if (savedInstanceState != null)
        {
            args = savedInstanceState.getBundle("extra_bundle")
        }
        if (args != null){
            releaseController = args.getParcelable("data")
            listType = args.getInt("list", 0)
            scpMode = args.getInt("scp", 0)
        }
        adapter = MessageListAdapter(this)
        // Offsets the adapter by the unread count of the contact.
        adapter.extraOffset = releaseController!!.newCnt

        // The first page is widened to hold every unread message. With newCnt 45 it asks for 45
        // rows, and with newCnt 0 it asks for 30. Later pages are 30 rows.
        val initialSize = maxOf(PAGE_SIZE, releaseController!!.newCnt)
        val request = SizedPageRequest(initialSize,0)
        request.pageSize = PAGE_SIZE

        // Marked prepared only when there are unread messages. Otherwise the request's default
        // stays.
        if (releaseController!!.newCnt > 0){
            request.prepared = true
        }
        request.total = scpMode

        // Loading starts at once. The loader holds the fragment only through a WeakReference, so
        // the fragment can still be collected.
        listController =  MessageListLoader(adapter, ContactPosition(releaseController!!, listType)).also {
            it.startLoad(request)
            it.viewRef = WeakReference(this)
        }
        BundleUtils.register(this, UploadCompleteCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this listener from every code it was registered for.
        ListenerRegistry.removeListener(this)
        val loader = listController
        if (loader != null) {
            val listAdapter = loader.adapter
            val count = listAdapter.modelCount()
            // The count is read once. If rows vanish during the walk, get throws
            // IndexOutOfBoundsException, which is caught so the remaining indexes are still tried.
            for (index in 0 until count) {
                try {
                    val model = (listAdapter.dataStore.list as SortedModelList).get(index) as MessageModel?
                    if (model != null) {
                        model.destroyAttachmentsView()
                    }
                } catch (e: IndexOutOfBoundsException) {
                    // the list may change while it is being walked
                }
            }
        }

        val currentLoader = listController
        if (currentLoader != null) {
            // Pending work is cancelled first. The shared instances list is then pruned of cleared
            // references and of this loader; iterator.remove keeps the walk valid.
            currentLoader.cancelPendingWork(false)
            val iterator = MessageListLoader.instances.iterator()
            while (iterator.hasNext()) {
                val registered = (iterator.next() as WeakReference<*>).get()
                if (registered == null || registered === currentLoader) {
                    iterator.remove()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // External contacts are never subscribed in onResume, so there is nothing to remove.
        if (!releaseController!!.isExternal) {
            OnlineStatusStore.subscribers.remove(reloadMessages)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!releaseController!!.isExternal) {
            OnlineStatusStore.subscribers.add(reloadMessages)
            // Posts a task for this contact only if the store has a handler.
            OnlineStatusStore.handler?.post(DispatchTask2(3, releaseController!!))
        }

        // clean notification
        if (AppEventsUploader.notificationManager == null) {
            // The NotificationManager is looked up once and cached on AppEventsUploader. The
            // lookup uses the "notification" service name, that is Context.NOTIFICATION_SERVICE.
            AppEventsUploader.notificationManager = SpacesChatsApp.sharedContext!!.applicationContext.getSystemService("notification") as NotificationManager
        }
        val notificationManager = AppEventsUploader.notificationManager
        // Cancels the notification that has a null tag and id 1.
        notificationManager?.cancel(null, 1)

        MailApiHelper.updateStatus(0.toByte(), releaseController!!.outerId, true)

        val mailActivity = activity as? MailActivity
        // Runs only when the host is a MailActivity. It copies listType and resets the attachment,
        // views and progress state. It then shows the content and text area and binds this
        // contact.
        mailActivity?.run {
            listType = this@MailDialogFragment.listType
            hideAttachments()
            resetViews()
            hideProgress()
            binding.contentView.visibility = View.VISIBLE
            textAreaVisible = true
            setContact(this@MailDialogFragment.releaseController)
        }

        (refreshLayoutRef.get() as SwipyRefreshLayout?)?.run {
            // Sets the refresh gesture to start from the bottom edge.
            direction = SwipyRefreshLayoutDirection.BOTTOM
        }
    }


    /**
     * Each branch works only when the event concerns the open contact; otherwise it returns early.
     */
    override fun onEvent(event: Int, vararg args: Any?) {
        var mailActivity: MailActivity?
        when(event){

            0 -> {
                val repoMsg = args[0] as MessageModel
                // A new message is ignored when it belongs to another contact, or when the adapter
                // already holds its id.
                if (repoMsg.contact!!.outerId != releaseController!!.outerId) {
                    return
                }
                if (adapter.dataStore.findById(repoMsg.outerId) != null) {
                    return
                }
                // The DispatchTask2 is posted only when the contact's inCnt is 0.
                if (releaseController!!.inCnt == 0) {
                    SpacesChatsApp.postToMainThread(DispatchTask2(8, this))
                }
                if (isAdded) {
                    (activity as MailActivity?)?.listener?.handler?.post(StartupTask(3))
                    MailApiHelper.updateStatus(0.toByte(), releaseController!!.outerId, true)
                }
                // Without a MailActivity host, the handler message below is skipped.
                mailActivity = activity as MailActivity? ?: return
                mailActivity.listener?.handler?.sendEmptyMessage(1)
            }

            1 -> {
                val model = args[0] as MessageModel
                // Uses the same filter as case 0, but only wakes the activity handler.
                if (model.contact!!.outerId != releaseController!!.outerId) {
                    return
                }
                if (adapter.dataStore.findById(model.outerId) != null) {
                    return
                }

                mailActivity = activity as MailActivity?
                if (mailActivity != null && mailActivity.listener != null &&
                    mailActivity.listener?.handler != null
                ) {
                    mailActivity.listener?.handler?.sendEmptyMessage(1)
                }
            }
            5 ->{
                val id = args[0] as String
                val author = releaseController?.author as AuthorUserModel?
                if (author?.name != id) {
                    return
                }
                // The text depends on isTalk, and cweCode is set to 1. The contact changes even
                // when the fragment is detached; the activity is refreshed only while the fragment
                // is added.
                if (releaseController!!.isTalk()) {
                    releaseController!!.cweMessage =
                        SpacesChatsApp.getString(R.string.this_chat_was_deleted_description)
                } else {
                    releaseController!!.cweMessage =
                        SpacesChatsApp.getString(R.string.this_chat_was_removed_description)
                }
                releaseController!!.cweCode = 1.toByte()
                if (!isAdded) {
                    return
                }
                mailActivity = activity as MailActivity?
                if (mailActivity == null) {
                    return
                }
                mailActivity.setContact(releaseController)
            }
            6 -> {
                // The deleted state is cleared only when the name matches, even when the fragment
                // is detached.
                if (releaseController!!.name != args[0]) {
                    return
                }
                // Undoes case 5 by clearing the text and setting cweCode back to -1.
                releaseController!!.run {
                    cweMessage = null
                    cweCode = -1
                }
                if (!isAdded) {
                    return
                }
                mailActivity = activity as MailActivity?
                if (mailActivity == null) {
                    return
                }
                mailActivity.setContact(releaseController)
            }
            9 ->{
                // Skips a detached fragment and a contact whose outerId is -1.
                if (!isAdded || releaseController!!.outerId == -1) {
                    return
                }

                // Builds params with the session values under "CK" and the contact id. A request
                // is made from the path "api/mail", the name "typing" and these params, and sent;
                // errors go to JsonCallback.errorCallback.
                val params = RequestParams()
                SessionParams.addTo(SpacesChatsApp.sharedContext, params, "CK")
                params.add("Contact", releaseController!!.outerId)
                val request = e_2.L(e_2.t("api/mail"), "typing", params)
                request.errorCallback = JsonCallback.errorCallback
                request.execute()

            }
            26 -> {

                // Acts only when this fragment's activity is the app's currentCallback, or, if
                // there is none, its pendingCallback. It builds a playlist keyed by the loader's
                // cache key and fills it with the tracks attached to every model. It sets that
                // playlist on the player and passes the tapped track.
                if (activity != null && activity == SpacesChatsApp.sharedContext!!.currentCallback
                    || activity != null && SpacesChatsApp.sharedContext!!.currentCallback == null && activity == SpacesChatsApp.sharedContext!!.pendingCallback
                ) {
                    val model = args[0] as MusicTrackModel
                    val player = AnalyticsManager.getPlayer()
                    val loader = listController!!
                    val playlist = PlaylistModel.createPlaylist(loader.cacheKey())
                    loader.adapter.forEachModel(AddAttachedTracks(playlist))
                    player.setPlaylist(playlist)
                    AnalyticsManager.getPlayer().onTrackStateChanged(model)
                }
            }
            57 ->{
                if (activity == null) return
                // The inverse of the condition in case 26, so the same activity rule gates a
                // refetch of this contact through a mode-1 ContactUpdateHandler.
                if (activity != SpacesChatsApp.sharedContext!!.currentCallback && SpacesChatsApp.sharedContext!!.currentCallback != null || activity != SpacesChatsApp.sharedContext!!.currentCallback && SpacesChatsApp.sharedContext!!.currentCallback == null && activity != SpacesChatsApp.sharedContext!!.pendingCallback) return
                val contactId = args[0] as Int
                val contact = releaseController
                if (contact != null && contactId == contact.outerId) {
                    ContactFetcher.getContactsByIds(
                        contactId,
                        0,
                        ContactUpdateHandler(
                            this@MailDialogFragment,
                            1
                        )
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(state: Bundle) {
        // Saves the original arguments, so a restore reads the contact as first passed in, without
        // later changes to its fields.
        state.putBundle("extra_bundle", arguments)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        recyclerView?.run {
            // Adds the 5dp spacing only if the RecyclerView has no decoration yet, so a repeat
            // call does not stack it.
            if (itemDecorationCount == 0) {
                recyclerView?.addItemDecoration(
                    SpacingItemDecoration(
                        AppUtils.dpToPxInt(5),
                        1
                    )
                )
            }
        }
    }

    /**
     * Returns the adapter built in onCreate. Being lateinit, it throws if read before then.
     */
    override fun createAdapter() = adapter

    // Whether the list shows its last row, that is, cannot scroll further down.
    fun hasBottomScroll(list: androidx.recyclerview.widget.RecyclerView?): Boolean =
        list != null && !list.canScrollVertically(1)

    // Runs the list's scroll listener once, as after a scroll, so its paging edges are checked
    // against the rows now shown.
    fun updateScroll(list: androidx.recyclerview.widget.RecyclerView?) {
        // Calls onScrolled with zero deltas, so no real scroll is implied.
        if (list != null) {
            scrollListener.onScrolled(list, 0, 0)
        }
    }

    companion object {
        /**
         * Rows per page, and the least size of the first request.
         */
        private const val PAGE_SIZE = 30
    }

}
