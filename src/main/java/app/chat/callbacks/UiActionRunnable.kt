/*
 * Runs one of thirty branches, picked by the integer kind given at construction: cases 0 to 28,
 * plus a fallback for every other value. Target and payload are cast to whatever types that branch
 * expects, so whoever builds the runnable must pair each kind with matching objects, or run throws
 * ClassCastException when it executes rather than at construction. The branches update adapters,
 * views and fragments, navigate to chat, permission and talk screens, show alert dialogs, select
 * contacts, load images, stop or poll media players, and force an event upload before releasing a
 * latch. The three constructor values are the only state, and run reads them without changing
 * them.
 */
package app.chat.callbacks

import app.attach.AppUtils
import app.attach.DenyActionListener
import app.attach.OnlineStatus

import app.chat.handlers.RoomClickListener
import app.chat.handlers.PeopleAdapter
import app.chat.handlers.UserInfoDialogFragment
import app.chat.handlers.ViewClickListener

import androidx.navigation.NavOptions

import app.glue.MediaViewerActivity
import app.util.BundleUtils
import app.image.CachedImageCallback
import app.chats.async.ContactViewHolder
import dialogs.AlertDialogBuilder
import drawables.DrawableFactory
import fonts.TypefaceCallback
import app.attach.AppUtils as AppHelper
import app.images.TextViewHolder
import app.responses.PeopleListLoader
import callbacks.CompletionCallback
import app.navigation.ChatNavigator
import app.status.OnlineItemView
import pairs.KeyValuePair
import app.media.PlaybackListener
import app.media.PlaybackTask
import app.media.VideoSurfaceCallback
import app.chat.format.FilePreviewView
import reports.EventSender
import updates.Updater
import app.chat.moderation.ViewHolderPresenter

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkInfoModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.CommRoomsFragment
import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

import org.json.JSONObject
import androidx.navigation.fragment.NavHostFragment

/** Dispatches one of several deferred UI actions, selected by [kind]. */
class UiActionRunnable(
    val target: Any?,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 sets the adapter's status text, and a null statusText turns the step into a
            // no-op.
            0 -> (target as PagedRecyclerAdapter).statusText?.text = payload as CharSequence
            1 -> {
                val resp = target as JSONObject
                val loader = payload as PeopleListLoader
                // A missing or JSON-null pagination entry skips the pagination model entirely;
                // then only pages after the first report a loading change, so page 1 leaves the
                // adapter untouched while page 3 calls onLoadingChanged(3).
                if (!resp.has("pagination") || resp.isNull("pagination")) {
                    if (loader.page > 1) {
                        (loader.adapter as PeopleAdapter).onLoadingChanged(loader.page)
                    }
                } else {
                    (loader.adapter as PeopleAdapter).setPaginationModel(PaginationModel().apply {
                        // The model is filled from the nested object before it is handed to
                        // setPaginationModel with a second argument of 0.
                        setAttributes(resp.getJSONObject("pagination"))
                    }, 0)
                }
            }
            // Kind 2 copies the online flag and then the last-seen time from the status onto the
            // view.
            2 -> {
                val view = target as OnlineItemView
                val status = payload as OnlineStatus
                view.setOnline(status.online)
                view.setLastTime(status.lastTime)
            }
            3 -> {
                // Kind 3 passes the sparse array to a function stored as target; a null target
                // skips the call, and the element type is not checked because generics are erased.
                val sparse = payload as SparseArray<*>
                @Suppress("UNCHECKED_CAST")
                val onlinesCallback = target as ((SparseArray<*>) -> Unit)?
                onlinesCallback?.invoke(sparse)
            }
            // Kind 4 goes to the chats destination with an empty bundle, the IntRef's current
            // element and a trailing 4; a target that is not a MediaViewerActivity passes a null
            // controller to ChatNavigator.
            4 -> {
                val activity = target as? MediaViewerActivity
                ChatNavigator.navigate(activity?.navController, R.id.chatsFragment, BundleUtils.emptyBundle(), null, (payload as Ref.IntRef).element, 4)
            }
            5 -> {
                val room = payload as ChatRoomModel
                val activity = target as? MediaViewerActivity
                // The bundle carries the room's outer id, name, viktorina and zags under keys with
                // the same names, with 0 and 12 as the last two arguments.
                ChatNavigator.navigate(activity?.navController, R.id.chatFragment, BundleUtils.fromPairs(
                    KeyValuePair("room_id", room.getOuterId()),
                    KeyValuePair("name", room.name),
                    KeyValuePair("viktorina", room.viktorina),
                    KeyValuePair("zags", room.zags)
                ), null, 0, 12)
            }
            // Kind 6 shows the record inside a dialog; create must run before
            // setAdditionalDenyAction because the listener is built with the dialog instance, and
            // show comes last.
            6 -> {
                val context = target as Context
                val model = payload as ZagsRecordModel
                val zagsView = ViewHolderPresenter(context)
                zagsView.setModel(model)
                // Each side gets 4 dp of padding, converted to pixels.
                val padding = AppUtils.dpToPx(4)
                zagsView.setPadding(padding, padding, padding, padding)
                val dialog = AlertDialogBuilder(context, R.style.CustomAlertDialogTheme).setView(zagsView).create()
                zagsView.setAdditionalDenyAction(DenyActionListener(context, 0, dialog))
                dialog.show()
            }
            // Kind 7 shows the exception message as selectable text so it can be copied; a null
            // message leaves the view empty.
            7 -> {
                val context = target as Context
                val ex = payload as Exception
                val tv = TextView(context)
                tv.text = ex.message
                tv.setTextIsSelectable(true)
                val padding = AppUtils.floatDpToPx(8f)
                tv.setPadding(padding, padding, padding, padding)
                val builder = AlertDialogBuilder(context, R.style.CustomAlertDialogTheme)
                builder.setTitle(R.string.go)
                builder.setView(tv).show()
            }
            // Kind 8 marks the attachment as errored before fireOnFailed receives the exception.
            8 -> {
                val model = target as AttachModel
                model.onError()
                model.fireOnFailed(payload as Exception)
            }
            // Kind 9 queues the message, then scrolls only outside journal mode and only when the
            // message's userId equals the session user's.
            9 -> {
                val fragment = target as ChatFragment
                val model = payload as ChatMessageModel
                fragment.chatPresenter?.enqueueItem(model)
                if (!fragment.journal && SpacesChatsApp.instance!!.sessionUser?.userId == model.userId) {
                    // The last index is itemCount minus one, so with 20 items the list scrolls to
                    // position 19.
                    fragment.layoutManager?.let { it.scrollToPosition(it.itemCount - 1) }
                }
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val rooms = target as ArrayList<ChatRoomModel>
                val fragment = payload as CommRoomsFragment
                // An empty room list puts the empty view into the grid; it is detached first
                // because Android throws when a view that already has a parent is added to
                // another.
                if (rooms.isEmpty()) {
                    fragment.emptyView?.let {
                        AppUtils.detachFromParent(it)
                        fragment.gridLayout?.addView(it)
                    }
                } else {
                    var counter = 0
                    for (room in rooms) {
                        // counter gives each room its index; even indexes pass 1 and odd ones pass
                        // 0 as the fifth argument to createBackground, so the value alternates 1,
                        // 0, 1 down the list.
                        val position = counter++
                        fragment.gridLayout?.let { grid ->
                            val view = room.display(fragment.requireContext())
                            view.background = DrawableFactory.createBackground(R.color.bg_gray, R.color.bg_gray_solid, 0, 0, if (position % 2 == 0) 1 else 0, 1, false)
                            // Integer.MIN_VALUE is GridLayout.UNDEFINED, which lets the grid
                            // choose the cell; a weight of 1 together with a width of 0 makes the
                            // cells split the row width equally.
                            view.layoutParams = GridLayout.LayoutParams(GridLayout.spec(Integer.MIN_VALUE, 1f), GridLayout.spec(Integer.MIN_VALUE, 1f)).apply {
                                width = 0
                            }
                            view.setOnClickListener(RoomClickListener(fragment, room))
                            grid.addView(view)
                        }
                    }
                }
                // The refresh indicator is stopped whether or not there were rooms; a null from
                // get skips this step.
                fragment.refreshLayoutRef.get()?.let { ref ->
                    if (ref.isRefreshing) {
                        ref.isRefreshing = false
                    }
                }
            }
            // Kind 11 opens the permissions destination with mail_dialog and standard_back set to
            // true and the user's name.
            11 -> {
                val fragment = target as PeopleFragment
                val user = payload as UserListItemModel
                ChatNavigator.navigateTo(NavHostFragment.findNavController(fragment), R.id.permissionsFragment, BundleUtils.fromPairs(
                    KeyValuePair("mail_dialog", true),
                    KeyValuePair("standard_back", true),
                    KeyValuePair("name", user.name)
                ))
            }
            // Kind 12 queues the model only when a current request exists.
            12 -> {
                (target as ZagsFragment).currentRequest?.enqueueItem(payload as SortedModel)
            }
            // Kind 13 shows the error text; both steps are skipped when errorView is null.
            13 -> {
                val fragment = target as UserInfoDialogFragment
                fragment.errorView?.text = payload as String
                fragment.errorView?.visibility = View.VISIBLE
            }
            // Kind 14 does the same for a bare TextView target.
            14 -> {
                (target as TextView).text = payload as String
                (target as TextView).visibility = View.VISIBLE
            }
            // Kind 15 hands the holder's model to the fragment's companion navigateToContact.
            15 -> {
                val fragment = target as ContactsFragment
                ContactsFragment.navigateToContact(fragment, (payload as ContactViewHolder).model)
            }
            16 -> {
                // Kind 16 turns a search result into a contact that carries only its name, then
                // selects it.
                val search = payload as SearchUserModel
                val fragment = target as NewMessageFragment
                val contact = ContactModel().apply { setName(search.name) }
                fragment.selectContact(contact)
            }
            // Kind 17 builds the contact from the JSON target.
            17 -> {
                val fragment = payload as NewMessageFragment
                val contact = ContactModel(target as JSONObject)
                val adr = contact.getName()
                // Receivers are set only while searchInput is non-null, and in that case the
                // contact name must be non-null or the !! throws.
                if (fragment.searchInput != null) {
                    @Suppress("UNCHECKED_CAST")
                    contact.setReceivers(HashSet(com.bumptech.glide.e_2.I(adr!!) as Collection<String>))
                }
                fragment.selectContact(contact)
            }
            // Kind 18 selects the given contact unchanged.
            18 -> {
                val fragment = target as NewMessageFragment
                fragment.selectContact(payload as ContactModel)
            }
            // Kind 19 loads the URL held in the ref into the holder's target, with no placeholder.
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<String>
                val holder = payload as TextViewHolder
                val src = holder.target!!
                val url = ref.element!!
                // Both the holder target and the URL must be non-null; an empty URL or a missing
                // image loader skips loading.
                if ("" != url) {
                    val loader = SpacesChatsApp.instance!!.imageLoader
                    if (loader != null) {
                        val req = loader.load(url)
                        req.noPlaceholder()
                        req.into(CachedImageCallback(src, url))
                    }
                }
            }
            // Kind 20 navigates to permissions with the contact under "data"; popUpTo with
            // inclusive true also removes the mail dialog from the back stack, so Back does not
            // return to it.
            20 -> {
                val fragment = target as MailDialogFragment
                NavHostFragment.findNavController(fragment).navigate(R.id.action_mailDialogFragment_to_permissionsFragment, BundleUtils.fromPairs(KeyValuePair("data", payload as ContactModel)), NavOptions.Builder().setPopUpTo(R.id.mailDialogFragment, true).build())
            }
            // Kind 21 reads the current callback at run time and skips navigation unless it is a
            // MailActivity; the info payload may be null.
            21 -> {
                val model = target as ContactModel
                val activity = SpacesChatsApp.instance!!.currentCallback as? MailActivity
                activity?.navController?.navigate(R.id.talkControlFragment, BundleUtils.fromPairs(KeyValuePair("contact", model), KeyValuePair("info", payload as TalkInfoModel?)), null)
            }
            // Kind 22 shows the loading view, stores the new URL on the talk info's avatar, then
            // reloads the avatar image.
            22 -> {
                val fragment = target as TalkControlFragment
                val url = payload as String
                fragment.loadingView?.visibility = View.VISIBLE
                // Both talkInfo and its avatar must be non-null here, or the !! throws.
                val avatarModel = fragment.talkInfo!!.avatar!!
                avatarModel.setURL(url)
                AppHelper.loadImageWithCallback(url, fragment.avatarImage)
            }
            23 -> {
                // Forces an upload of the pending events at the highest priority.
                val callback = target as EventSender
                // Exceptions are swallowed so that countDown below still runs when the upload
                // attempt fails; otherwise a thread waiting on the latch could block.
                try {
                    val transport = callback.transport
                    val priority = com.google.android.datatransport.Priority.HIGHEST
                    if (transport is B2.s_2) {
                        com.google.android.datatransport.runtime.TransportRuntime.getInstance().uploader.logAndUpdateState(transport.a.b(priority), 1)
                    } else {
                        // The warning is written only when the tag is loggable at WARN level.
                        val tag = x6.a_2.l("ForcedSender")
                        if (Log.isLoggable(tag, Log.WARN)) {
                            Log.w(tag, "Expected instance of `TransportImpl`, got `$transport`.")
                        }
                    }
                } catch (ignored: Exception) {
                }
                (payload as CountDownLatch).countDown()
            }
            // Kind 24 passes the string payload to update.
            24 -> {
                (target as Updater).update(payload as String)
            }
            // Kind 25 reports the job finished, and false asks the scheduler not to reschedule it.
            25 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            // Kind 26 stops and releases any current player, then clears the field so no released
            // player stays reachable.
            26 -> {
                val registry = target as VideoSurfaceCallback
                val player = registry.player
                if (player != null) {
                    player.stop()
                    player.release()
                }
                // The completion callback runs last and may be null.
                registry.player = null
                (payload as CompletionCallback?)?.onComplete()
            }
            // Kind 27 reports playback progress only while the player is playing.
            27 -> {
                val player = target as MediaPlayer
                val callback = payload as PlaybackListener
                var playing = false
                // isPlaying throws IllegalStateException when the player is in an invalid state,
                // so any exception counts as not playing.
                try {
                    playing = player.isPlaying
                } catch (ignored: Exception) {
                }
                if (playing) {
                    // Position and duration, both in milliseconds, go to a PlaybackTask posted to
                    // the UI thread with a trailing 0.
                    val tmp = player.currentPosition
                    val length = player.duration
                    AppHelper.runOnUiThread(PlaybackTask(callback, tmp, length, 0))
                }
            }
            // Kind 28 hands the loaded typeface to its callback.
            28 -> {
                (target as TypefaceCallback).onTypefaceReady(payload as Typeface)
            }
            else -> {
                val view = target as FilePreviewView
                val bitmap = payload as Bitmap
                // Any other kind shows a bitmap preview; old children are removed first so
                // repeated previews do not stack.
                view.container!!.removeAllViews()
                val bitmapDrawable = BitmapDrawable(view.context.resources, bitmap)
                val image = ImageView(view.context).apply {
                    // Width matches the parent (-1); height is 300 dp for portrait or square
                    // bitmaps, and for landscape ones it is scaled by height over width, e.g.
                    // 800x400 with 300 dp = 900 px gives 400/800*900 = 450 px.
                    layoutParams = RelativeLayout.LayoutParams(-1, if (bitmap.width > bitmap.height) {
                        (bitmap.height.toFloat() / bitmap.width * AppUtils.dpToPx(300)).toInt()
                    } else AppUtils.dpToPx(300)).apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
                    contentDescription = AppHelper.getString(R.string.title_chat_attaches)
                    // The view is added to the container inside apply, before its drawable is set.
                    view.container!!.addView(this)
                }
                image.setImageDrawable(bitmapDrawable)
                image.invalidate()
                // A ViewClickListener with kind 12 is attached only when the model has a picture
                // model, and the model must be non-null.
                if (view.model!!.pictureModel != null) {
                    image.setOnClickListener(ViewClickListener(12, view))
                }
            }
        }
    }
}
