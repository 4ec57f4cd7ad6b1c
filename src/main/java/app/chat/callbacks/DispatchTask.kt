/*
 * A single Runnable carries an int value, an untyped target and a kind code, and run() uses the
 * kind to choose one deferred action. Each case casts target to the type it expects, so whoever
 * builds the task must pair the kind with a matching target, or run throws ClassCastException. The
 * actions cover footer page updates, a progress dialog, removing friend models, audio focus
 * changes, contact lookup, message deletion with loader resets, side sheet settling, pager
 * selection and page or browser opening. The meaning of value depends on the kind: a page, a
 * string resource id, an outer id, a focus code or a pager index.
 */
package app.chat.callbacks

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper as ThemeContext
import android.view.View
import app.attach.AppUtils
import app.attach.AppUtils as ProgressHelper
import logging.Logger2
import app.auth2.AccountLoginFragment
import app.auth2.PageFragment
import app.chat.async.ContactPosition
import app.chat.async.MessageListLoader
import app.chat.async.ScrollResetTask
import app.chat.attach.MusicPlayerView
import app.chat.format.TrackPlayerView
import app.chat.handlers.OuterIdMatcher
import app.chat.handlers2.MessageOrContactHandler
import app.chat.ui.PaginatedListFragment
import callbacks.CompletionCallback
import androidx.room.RoomDatabase as DatabaseSession
import app.media2.FocusInfo
import androidx.room.SharedSQLiteStatement as StatementPool
import com.google.android.material.sidesheet.SideSheetBehavior
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment
import com.alladex.app.cyrinex.views.SpacViewPager
import java.lang.ref.WeakReference

class DispatchTask : Runnable {
    val value: Int
    val target: Any?
    val kind: Int

    /**
     * Fixes kind 12 with value 0, so running it moves the pager to item 0.
     */
    constructor(target: SpacViewPager) {
        this.kind = 12
        this.target = target
        this.value = 0
    }

    constructor(value: Int, target: Any?, kind: Int) {
        this.kind = kind
        this.value = value
        this.target = target
    }

    /**
     * Stores the same three fields as the previous constructor, with target and value given in the
     * other order.
     */
    constructor(target: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = value
    }

    /**
     * Kind 6 uses the handler's shared contactInstance as the callback, and value is the contact
     * id to look up.
     */
    constructor(value: Int) {
        this.kind = 6
        this.target = MessageOrContactHandler.contactInstance
        this.value = value
    }

    // The kind selects which deferred action runs with the given target and value.
    override fun run() {
        when (kind) {
            0 -> {
                // Sets the footer's page to value and re-applies the model. Nothing happens when
                // there is no footer or it has no model.
                val adapter = target as PagedRecyclerAdapter
                val footer = adapter.getFooter()
                if (footer != null) {
                    val model = footer.model
                    if (model != null) {
                        model.currentPage = value
                        footer.setModel(model)
                    }
                }
            }
            1 -> {
                val context = target as Context
                val progressHelper = ProgressHelper.instance
                ProgressHelper.hideProgress()
                // Target must be an Activity, because the dialog's owner is set by casting it. The
                // dialog text is the string resource whose id is value.
                val dialog = ProgressDialog(ThemeContext(context as Context, R.style.AppThemeNoActionBar))
                dialog.setCancelable(false)
                val message = context.getResources().getText(value)
                dialog.setMessage(message)
                dialog.setOwnerActivity(context as Activity)
                // The new dialog is reachable only through ProgressHelper.progressDialog. It is
                // not shown here, and its further handling is left to dismissRunnable on the main
                // thread.
                ProgressHelper.progressDialog = dialog
                SpacesChatsApp.Companion.resHelper
                AppUtils.postToMainThread(ProgressHelper.dismissRunnable)
            }
            2 -> {
                val fragment = target as FriendsPendingsFragment
                val arrayAdapter = fragment.dataSource
                if (arrayAdapter != null) {
                    // Removes every model whose outer id matches value. Kind 8 uses the same
                    // matcher with mode 2 instead of 1.
                    arrayAdapter.removeModelsWhere(OuterIdMatcher(value, 1))
                }
            }
            3 -> {
                val holder = target as ListHolder
                holder.handle(value)
            }
            4 -> {
                val playerView = target as TrackPlayerView
                TrackPlayerView.updateState(value, playerView)
            }
            5 -> {
                val focus = target as AudioFocusHolder
                val audioFocus = focus.manager
                when (value) {
                    -3, -2 -> {
                        var focusResult: FocusInfo? = null
                        if (value != -2) {
                            focusResult = audioFocus.focusInfo
                        }
                        // For -2 this is always true. For -3 it holds only when focusInfo has type
                        // 1. Example: -3 with a type 1 focusInfo gives mode 2 and updates the
                        // player, while -3 with null focusInfo gives mode 3 and leaves the player
                        // alone.
                        val delayNeeded = value == -2 || focusResult != null && focusResult.type == 1
                        val mode = if (delayNeeded) 2 else 3
                        // The player is only told about the loss when it pauses rather than ducks.
                        if (delayNeeded) {
                            val controller = audioFocus.listener
                            if (controller != null) {
                                val playback = controller.player
                                val playing = playback.isPlayRequested()
                                // The second argument is 2 if play was requested and 1 if not, and
                                // the requested flag is passed through unchanged.
                                playback.updatePlayState(0, if (playing) 2 else 1, playing)
                            }
                        }
                        audioFocus.setFocusState(mode)
                    }
                    -1 -> {
                        // On -1 the player gets -1 as its first argument, and then focus is
                        // abandoned without calling setFocusState.
                        val controller = audioFocus.listener
                        if (controller != null) {
                            val playback = controller.player
                            val playing = playback.isPlayRequested()
                            val mode = if (playing) 2 else 1
                            playback.updatePlayState(-1, mode, playing)
                        }
                        audioFocus.abandonFocus()
                    }
                    1 -> {
                        // The focus state is set to 1 before the player is told, so the player
                        // sees the updated state.
                        audioFocus.setFocusState(1)
                        val controller = audioFocus.listener
                        if (controller != null) {
                            val playback = controller.player
                            val mode = playback.isPlayRequested()
                            playback.updatePlayState(1, 1, mode)
                        }
                    }
                    else -> Logger2.warn(value, "Unknown focus change type: ", "AudioFocusManager")
                }
            }
            6 -> {
                val contactId = value
                val callback = target as Function1<ContactModel?, Unit>
                val dao = SpacesChatsApp.Companion.resHelper.getDatabase().contactDao()
                // The !! operators throw when there is no app instance or no session user. The
                // callback runs only when the contact exists in that user's mail table, and a miss
                // is silent.
                val app = SpacesChatsApp.Companion.getInstance()!!
                val user = app.getSessionUser()
                val tableId = user!!.getMailTableNumber()
                val entity = dao.findContact(tableId, contactId)
                if (entity != null) {
                    val contact = ContactModel.fromEntity(entity)
                    callback.invoke(contact)
                }
            }
            7 -> {
                val onSuccess = target as CompletionCallback
                val dao = SpacesChatsApp.Companion.resHelper.getDatabase().messageDao()
                val app = SpacesChatsApp.Companion.getInstance()!!
                val user = app.getSessionUser()
                val mailTableNumber = user!!.getMailTableNumber()
                val database = dao.database as DatabaseSession
                // Room throws here if this runs inside a suspending transaction.
                database.assertNotSuspendingTransaction()
                val statementPool = dao.statementPool as StatementPool
                // The pooled statement is bound with value as argument 1 and the session user's
                // mail table number as argument 2.
                val statement = statementPool.acquire()
                statement.bindLong(1, value.toLong())
                statement.bindLong(2, mailTableNumber.toLong())
                // Runs the bound statement inside a transaction and always returns it to the pool.
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    statementPool.release(statement)
                }
                // After the delete, each live loader whose current contact has outer id value gets
                // a ScrollResetTask(0) posted to its handler. Cleared weak references are removed
                // during the same pass.
                val iterator = MessageListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val loader = (iterator.next() as WeakReference<MessageListLoader?>).get()
                    if (loader != null) {
                        val position = loader.state
                        // state!! throws if a live loader has no state yet.
                        if ((position!! as ContactPosition).contact.getOuterId() == value) {
                            val resetTask = ScrollResetTask(loader, 0)
                            loader.handler.post(resetTask)
                        }
                    } else {
                        iterator.remove()
                    }
                }
                // Reached only if the delete and the loader pass did not throw, so a failure skips
                // the completion callback.
                onSuccess.onComplete()
            }
            8 -> {
                val fragment = target as FriendsFragment
                val dataSource = fragment.getDataSource()
                if (dataSource != null) {
                    dataSource.removeModelsWhere(OuterIdMatcher(value, 2))
                }
            }
            9 -> {
                val fragment = target as PaginatedListFragment
                // The fragment builds an adapter, which must be a PagedRecyclerAdapter, and that
                // adapter loads page value.
                val adapter2 = fragment.createAdapter()
                (adapter2 as PagedRecyclerAdapter).loadPage(value)
            }
            10 -> {
                val playerView = target as MusicPlayerView
                SpacesChatsApp.Companion.resHelper
                // Swaps the menu icon, then marks the view attached and records value as its file
                // id.
                val drawable = AppUtils.getDrawable(R.drawable.settings_list_icon_question)
                playerView.menuButton.setImageDrawable(drawable)
                playerView.isAttached = true
                playerView.fileId = value
            }
            11 -> {
                val observer = target as SideSheetBehavior<*>
                // Reads SideSheetBehavior's private viewRef field by reflection. A null reference
                // or a cleared one skips the settle, and a renamed field throws
                // NoSuchFieldException.
                val attachedView = (SideSheetBehavior::class.java.getDeclaredField("viewRef").apply { isAccessible = true }.get(observer) as WeakReference<*>?)?.get() as View?
                if (attachedView != null) {
                    // Calls the private startSettling(view, value, false) reflectively, so the
                    // library's method signature must match exactly or NoSuchMethodException is
                    // thrown.
                    SideSheetBehavior::class.java.getDeclaredMethod("startSettling", View::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(observer, attachedView, value, false)
                }
            }
            12 -> {
                val activity = AuthenticatorActivity.Companion.activityRef
                val pager = target as SpacViewPager
                // Value is the pager item index to select.
                pager.setCurrentItem(value)
            }
            13 -> {
                val fragment = target as AccountLoginFragment
                fragment.openBrowser(value)
            }
            else -> {
                // Any kind not listed above falls here, so target must then be a PageFragment.
                val pageFragment = target as PageFragment
                pageFragment.showPage(value)
            }
        }
    }
}
