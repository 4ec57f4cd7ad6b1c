/*
 * A Runnable holds value, target, payload and a kind code, and run() switches on the kind to
 * perform one deferred UI or data action. Each case casts target and payload to the types it
 * needs, so callers must match them to the kind. Three constructors take all four fields in
 * different argument orders, and one builds a kind 11 snackbar task. The actions place the
 * pagination footer, report restore errors, forward results to handlers and listeners, update a
 * stored contact, append and trim media pages, start video playback, show a toast or snackbar, and
 * set up the login form.
 */
package app.chat.callbacks

import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.core.text.HtmlCompat as HtmlUtils
import app.auth2.AccountLoginFragment
import app.auth2.ContactTaskHolder
import app.chat.async.BaseSyncController
import app.chat.async.ContactListLoader
import app.chat.ui.MediaPagerFragment
import app.chat.ui.PictureViewerFragment
import app.chat.ui.VideoPlayerFragment
import app.chats.async.FragmentTask
import app.chats.settings.RestoreFragment
import app.contacts.MultiClickListener
import app.core2.TaggedDispatcher
import app.dispatch.TaskHolder
import app.dispatch.TaskRunner
import app.glue.MediaViewerActivity
import app.recycler.MediaAdapter
import app.ui.views.ViewClickListener
import app.attach.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.models.files.ResolutionModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.VideoModel

class MainThreadTask : Runnable {
    /**
     * Read differently per kind: a footer slot, an error code, an id, a total count, a seek
     * position or a toast or snackbar duration.
     */
    val value: Int
    val target: Any?
    val kind: Int
    val payload: Any?

    constructor(value: Int, target: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.value = value
        this.target = target
        this.payload = payload
    }

    constructor(target: View, payload: String) {
        this.kind = 11
        this.target = target
        this.payload = payload
        // Value -1 becomes the Snackbar duration, which is Snackbar.LENGTH_SHORT.
        this.value = -1
    }

    /**
     * Same four fields, taking target before value.
     */
    constructor(target: Any?, value: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = value
        this.payload = payload
    }

    /**
     * Same four fields, taking payload before value.
     */
    constructor(target: Any?, payload: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.value = value
    }

    // The kind selects which deferred action runs on the given target and payload.
    override fun run() {
        when (kind) {
            0 -> {
                val adapter = target as PagedRecyclerAdapter
                val model = payload as PaginationModel
                var footer = adapter.getFooter()
                if (footer != null) {
                    footer.setModel(model)
                }
                model.lastPage
                // The target slot is value clamped to the last footer index, or 0 when there are
                // no footer views. Example: with 3 footer views, value 5 gives slot 2 and value 1
                // gives slot 1.
                var targetFooter = 0
                val existingContainer = adapter.footerContainer
                val footerViews = adapter.footerViews
                // IndexOf returns -1 when the footer container is not yet among the footer views.
                val currentPosition = footerViews.indexOf(existingContainer as View?)
                if (!footerViews.isEmpty()) {
                    if (value >= footerViews.size) {
                        targetFooter = footerViews.size - 1
                    } else {
                        targetFooter = value
                    }
                }
                // The container is removed and re-added only when it sits in a different slot. If
                // it is absent it is just added, and if it is already in the target slot nothing
                // moves.
                if (currentPosition != -1) {
                    if (currentPosition != targetFooter) {
                        adapter.removeFooter(adapter.footerContainer)
                        adapter.addFooterAt(adapter.footerContainer, targetFooter)
                    }
                } else {
                    adapter.addFooterAt(adapter.footerContainer, targetFooter)
                }
                adapter.footerPosition = targetFooter
                // The footer position and the loading flag are updated in every path, even when
                // nothing was moved.
                adapter.isLoading = true
            }
            1 -> {
                val fragment = target as RestoreFragment
                val message = payload as String
                // Code 3007 re-shows the current restore step, and the message is ignored. Any
                // other code reports the message instead.
                if (value == 3007) {
                    val stepFragment = RestoreFragment.Companion.stepFromIndex(RestoreFragment.currentStep)
                    fragment.showStep(stepFragment, false)
                } else {
                    val inputField = fragment.contactInput
                    // contactInput!! throws if the field is null. When the field is visible the
                    // message appears as its error; otherwise it goes through the activity's
                    // showMessageWithLink with an empty link.
                    if (inputField!!.getVisibility() == View.VISIBLE) {
                        fragment.contactInput!!.setError(message)
                    } else {
                        val activity = fragment.getActivity() as MediaViewerActivity?
                        if (activity != null) {
                            val flags = MediaViewerActivity.DEFAULT_MODE
                            (activity as MediaViewerActivity).showMessageWithLink(0, message, "")
                        }
                    }
                }
            }
            2 -> {
                val holder = target as TaskHolder
                (holder.getContext() as TaskRunner).handle(value, payload)
            }
            3 -> {
                val taggedDispatcher = target as TaggedDispatcher
                // The dispatcher's second element must be a ServiceHolder whose dispatcher is an
                // EventDispatcher. Payload must be a Pair of an Integer and a ResultPayload, and
                // both parts are forwarded together with value.
                val serviceHolder = taggedDispatcher.getSecond() as ServiceHolder
                val task = serviceHolder.dispatcher as EventDispatcher
                val contactPayload = payload as Pair<Integer, ResultPayload>
                task.dispatch(contactPayload.first, contactPayload.second, value)
            }
            4 -> {
                val registry = target as CopyOnWriteArraySet<ListenerEntry>
                // Iterating a CopyOnWriteArraySet walks a snapshot, so entries added or removed by
                // the callbacks do not change this loop.
                for (entry in registry) {
                    if (!entry.released) {
                        // Value -1 means no flag is recorded, but the entry is still marked
                        // pending and its listener is still passed to the payload callback.
                        if (value != -1) {
                            entry.flags.add(value)
                        }
                        entry.pendingEvent = true
                        val entryTarget = entry.listener
                        (payload as ResultCallback).invoke(entryTarget)
                    }
                }
            }
            5 -> {
                // Target is the new name, payload the new avatar and value the user id.
                val name = target as String
                val avatar = payload as String
                val contactDao = SpacesChatsApp.Companion.resHelper.getDatabase().contactDao()
                val userId = value
                val app = SpacesChatsApp.Companion.getInstance()!!
                val session = app.getSessionUser()
                val tableId = session!!.getMailTableNumber()
                val entity = contactDao.findContact(tableId, userId)
                // The stored contact is updated only if it exists, but every live loader is
                // notified either way.
                if (entity != null) {
                    val model = ContactModel.fromEntity(entity)
                    model.setName(name)
                    model.setAvatar(avatar)
                    model.save()
                }
                val iterator = ContactListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val loader = (iterator.next() as WeakReference<BaseSyncController?>).get()
                    if (loader != null) {
                        // Each live loader gets a kind 3 FragmentTask with the id, name and avatar
                        // on its own handler. A loader that is not a ContactListLoader throws
                        // ClassCastException here.
                        val updateRunnable = FragmentTask(loader as ContactListLoader, userId, name, avatar, 3)
                        loader.handler.post(updateRunnable)
                    } else {
                        iterator.remove()
                    }
                }
            }
            6 -> {
                val source = target as SourceHolder
                val targetHolder = payload as TargetHolder
                targetHolder.dispatch(source.index, source.key, value)
            }
            7 -> {
                val fragment = target as PictureViewerFragment
                val newPictures = payload as ArrayList<PictureModel>
                // Computed before appending, so it is the absolute index of the first new picture.
                // Example: offset 0 with 50 pictures and 20 new gives 50; the list then holds 70,
                // so 10 are dropped, offset becomes 10 and the last 60 remain.
                val trimmedOffset = fragment.pictures.size + fragment.offset
                fragment.pictures.addAll(newPictures)
                if (fragment.pictures.size > 60) {
                    val drop = fragment.pictures.size - 60
                    fragment.offset = fragment.offset + drop
                    val trimmed = ArrayList<PictureModel?>(fragment.pictures.subList(drop, fragment.pictures.size))
                    // The trimmed list goes back through setPictures rather than being assigned
                    // directly.
                    fragment.setPictures(trimmed as ArrayList<PictureModel>)
                }
                fragment.count = value
                val pager = fragment.pager
                if (pager != null) {
                    var mediaAdapter = pager.adapter as MediaAdapter?
                    if (mediaAdapter != null) {
                        // The range is reported at the pre-trim position computed above, and only
                        // when the pager has a MediaAdapter.
                        mediaAdapter.observable.notifyRangeInserted(trimmedOffset, newPictures.size)
                    }
                }
                // The loading flag is cleared even when there is no pager or adapter.
                fragment.loading = false
            }
            8 -> {
                val fragment = target as VideoPlayerFragment
                val resolution = payload as ResolutionModel
                val player = fragment.player
                // Without a player nothing happens. Otherwise playback starts on the resolution
                // link, and that link is recorded as the source.
                if (player != null) {
                    val videoUri = resolution.link
                    player.startPlayback(videoUri)
                    player.source = videoUri
                    val videoSurface = player.player
                    if (videoSurface != null) {
                        // A stopped player seeks to value, and a running one stores value in
                        // height instead.
                        if (player.stopped) {
                            videoSurface.seekTo(value)
                        } else {
                            player.height = value
                        }
                    }
                }
            }
            9 -> {
                val fragment = target as MediaPagerFragment
                val newItems = payload as ArrayList<VideoModel>
                // The same append-and-trim as kind 7, with a cap of 40. Each items!! throws if the
                // list is null.
                val trimmedOffset = fragment.items!!.size + fragment.offset
                fragment.items!!.addAll(newItems)
                if (fragment.items!!.size > 40) {
                    val drop = fragment.items!!.size - 40
                    fragment.offset = fragment.offset + drop
                    val trimmed = ArrayList<VideoModel?>(fragment.items!!.subList(drop, fragment.items!!.size))
                    fragment.items = trimmed as ArrayList<VideoModel>
                }
                fragment.totalCount = value
                val pager = fragment.pager
                if (pager != null) {
                    var mediaAdapter = pager.adapter as MediaAdapter?
                    if (mediaAdapter != null) {
                        mediaAdapter.observable.notifyRangeInserted(trimmedOffset, newItems.size)
                    }
                }
                fragment.loadingMore = false
            }
            10 -> {
                SpacesChatsApp.Companion.resHelper
                val app = target as SpacesChatsApp
                val text = payload as String
                // Any earlier toast is cancelled first, so only the newest stays on screen. Value
                // is the makeText duration.
                if (app.toast != null) {
                    (app.toast as Toast).cancel()
                }
                val toast = Toast.makeText(app.getApplicationContext(), text, value)
                toast.show()
                app.toast = toast
            }
            11 -> {
                SpacesChatsApp.Companion.resHelper
                val anchorView = target as View
                val message = payload as String
                val snackbar = Snackbar.make(anchorView, message, value)
                SpacesChatsApp.Companion.resHelper
                val textColor = AppUtils.getColor(R.color.sheet_color)
                val snackbarLayout = snackbar.getView() as android.view.ViewGroup
                // Assumes the snackbar view's first child is a SnackbarContentLayout and recolors
                // its message text.
                val textView = (snackbarLayout.getChildAt(0) as SnackbarContentLayout).messageView
                textView.setTextColor(textColor)
                ((snackbar.getView() as android.view.ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.setMaxLines(7)
                snackbar.show()
            }
            else -> {
                val context = target as ContactTaskHolder
                val fragment = payload as AccountLoginFragment
                // Only code 26 with both an account name and credentials switches the form to
                // password entry. All other codes skip straight to re-enabling login.
                if (value == 26) {
                    val accountName = context.accountName
                    if (accountName != null && context.credentials != null) {
                        val hintText = fragment.hintText
                        if (hintText != null) {
                            SpacesChatsApp.Companion.resHelper
                            val formatted = AppUtils.getFormattedString(R.string.account_message, accountName)
                            // The formatted account_message is parsed as HTML in legacy mode (flag
                            // 0).
                            hintText.setText(HtmlUtils.fromHtml(formatted, 0))
                        }
                        val passwordContainer = fragment.passwordContainer
                        if (passwordContainer != null) {
                            passwordContainer.setVisibility(View.VISIBLE)
                        }
                        val signupButton = fragment.signupButton
                        if (signupButton != null) {
                            // The signup button gets a kind 9 MultiClickListener bound to this
                            // fragment and context, and is made visible.
                            signupButton.setOnClickListener(MultiClickListener(fragment, 9, context))
                            signupButton.setVisibility(View.VISIBLE)
                        }
                        val forgotButton = fragment.forgotButton
                        if (forgotButton != null) {
                            forgotButton.setOnClickListener(ViewClickListener(15, fragment))
                        }
                        val accountContainer = fragment.accountContainer
                        if (accountContainer != null) {
                            accountContainer.setVisibility(View.GONE)
                        }
                        val statusText = fragment.statusText
                        if (statusText != null) {
                            statusText.setVisibility(View.GONE)
                        }
                    }
                }
                // Runs for every code, so the login button is always re-enabled if it exists.
                val loginButton = fragment.loginButton
                if (loginButton != null) {
                    loginButton.setEnabled(true)
                }
                val accountContainer = fragment.accountContainer
                if (accountContainer != null) {
                    accountContainer.requestFocus()
                }
            }
        }
    }
}
