/*
 * Runs one deferred UI or background action on the calling thread, picked by an integer code fixed
 * when the runnable is built. Each constructor stores the code plus a target and a payload, and
 * run() casts both to the types that code expects before it acts on them. A target or payload of
 * the wrong type for its code makes run() fail with a ClassCastException. Several branches change
 * shared state (worker futures, lazy sets, activity and fragment views), so they need the locking
 * or thread that the code shows or that their callers provide. Codes 0 to 25 have their own
 * branches, and every other value takes the final call-details branch.
 */
package app.dispatch2

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.StrictMode
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import constraints.ConstraintTrackingWorker

import app.auth2.PageFragment

import app.chat.ui.FocusRunnable

import com.google.android.gms.internal.measurement.S1_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixSectionModel
import com.alladex.app.cyrinex.models.user.welsarix.CommonWelsarixModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import components.ChatConstants
import components.LazySet

import com.google.common.util.concurrent.ListenableFuture

import constraints.PreferenceStore

import app.contacts.MultiClickListener

import dialogs.AlertDialogBuilder

import extractor.ClickDispatcher
import extractor.UnseekableMap

import fragments.FragmentOperation
import fragments.TransitionInfo

import futures.CancelableState
import futures.SettableResult

import app.glue.MailTaskRunnable
import app.glue.MediaViewerActivity

import app.chat.header.MailPresenter

import androidx.core.text.HtmlCompat as HtmlUtils

import app.chat.ui.ValueProvider

import java.io.OutputStream
import java.util.concurrent.Callable

import logging.Logger2

import media.MediaPeriod

import util.IndexMessages

import notify.MessageNotifier

import org.json.JSONException
import org.json.JSONObject

import overlay.ProgressOverlay

import app.welsarix.tasks.PictureThumbHandler
import app.welsarix.tasks.PictureUploadCallback

import app.responses.ResponseHandler

import app.chat.async.TextHolder

import runner.RunnableStatus

import app.chat.ui.ChatScreen2
import androidx.viewpager.widget.PagerAdapter

import streams.ContactUpdateTask
import streams.StreamWriter

import tasks.ResultHolder

import app.lambdas.StringUtils

import threads.TaskResult
import threads.ThreadConfig

import app.upload.RequestParams

import uploader.UploaderCallback

import androidx.work.ListenableWorker

/**
 * Runnable that performs one of several deferred actions, selected by [action],
 * on the objects held in [target] and [payload].
 */
class ActionRunnable : Runnable {

    /**
     * Selects the branch in run(). It is fixed at construction, so one instance always performs
     * the same action however often it is run.
     */
    @JvmField
    val action: Int

    /**
     * The meaning of payload and target depends on action: for example a ConfigContainer and a
     * list of PreferenceStore for 0, or a byte array and a StreamWriter for 13.
     */
    @JvmField
    val payload: Any?

    @JvmField
    val target: Any?

    constructor(measurement: S1_2?, list: ChatScreen2?) {
        // This constructor always selects action 12, storing the S1_2 value as payload and the
        // ChatScreen2 as target.
        action = 12
        this.payload = measurement
        this.target = list
    }

    /**
     * Every branch reads target and payload through unchecked casts, and none catches a
     * ClassCastException. The caller must pair each action code with matching objects.
     */
    override fun run() {
        when (action) {
            // Pushes the container's current state to each listener in list order. An empty list
            // does nothing.
            0 -> {
                val listeners = target as List<PreferenceStore>
                val configContainer = payload as ConfigContainer
                for (listener in listeners) {
                    listener.onChanged(configContainer.state)
                }
            }
            // Applies a newly known ClickDispatcher to the media period. The period's state is
            // updated before its listener is told, and preparation runs last.
            1 -> {
                val period = target as MediaPeriod
                val headers = period.headers
                val dispatcher = payload as ClickDispatcher
                // When the period has headers, the dispatcher is not stored and a fixed
                // UnseekableMap is used instead. Its duration and seekability are still read from
                // the dispatcher below.
                period.dispatcher = if (headers == null) dispatcher else UnseekableMap(-9223372036854775807L)
                period.durationUs = dispatcher.durationUs()
                var live = false
                // The period counts as live only when its length is unknown and the dispatcher
                // reports this exact duration constant. A known length always gives a non-live
                // period.
                if (!period.lengthKnown && dispatcher.durationUs() == -9223372036854775807L) {
                    live = true
                }
                period.live = live
                period.dataType = if (!live) 1 else 7
                val durationUs = period.durationUs
                val seekable = dispatcher.isSeekable()
                val isLive = period.live
                period.listener.onInfoRefreshed(durationUs, seekable, isLive)
                // The prepared flag guards finishPrepare, so a period that is already prepared is
                // not prepared twice when this action runs again.
                if (!period.prepared) {
                    period.finishPrepare()
                }
            }
            // If the status future already holds a CancelableState, the settable result is
            // cancelled. Otherwise it is tied to the worker's infoFuture, so it completes when
            // that future does.
            2 -> {
                val status = target as RunnableStatus
                val result = payload as SettableResult
                if (status.future.value !is CancelableState) {
                    result.setFuture(status.worker.infoFuture())
                } else {
                    result.cancel(true)
                }
            }
            // Marks the transition effect complete and then logs. The log call is skipped unless
            // verbose logging is enabled for the FragmentManager tag.
            3 -> {
                val transitionInfo = target as TransitionInfo
                val operation = payload as FragmentOperation
                transitionInfo.completeEffect()
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
            }
            // The message must not be null, or the !! throws a NullPointerException. The notifier
            // supplies only the toast length.
            4 -> {
                val notifier = payload as MessageNotifier
                val message = target as String?
                SpacesChatsApp.showToast(message!!, notifier.length)
            }
            // Same toast as action 4: a non-null message, shown for the notifier's length.
            5 -> {
                val notifier = payload as MessageNotifier
                val message = target as String?
                SpacesChatsApp.showToast(message!!, notifier.length)
            }
            6 -> {
                val worker = target as ConstraintTrackingWorker
                val innerFuture = payload as ListenableFuture<*>
                // Holding worker.lock makes the check of areConstraintsUnmet and the write to the
                // future one step for any other code that synchronizes on the same lock.
                synchronized(worker.lock) {
                    // With constraints unmet, the worker's future gets a fresh Retry result
                    // instead of delegating to innerFuture.
                    if (worker.areConstraintsUnmet) {
                        worker.future.set(ListenableWorker.Result.Retry())
                    } else {
                        worker.future.setFuture(innerFuture)
                    }
                }
            }
            // Completes a one-shot provider slot. The check throws if a provider other than
            // ChatConstants.EMPTY was already set, so a second call fails instead of replacing the
            // first.
            7 -> {
                val constants = target as ChatConstants
                val provider = payload as ValueProvider
                if (constants.provider !== ChatConstants.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The waiting handler is taken and cleared, and the provider is stored, inside the
                // lock. The handler is then called outside the lock, so its code never runs while
                // this monitor is held. A null handler makes the !! throw after the provider has
                // already been stored.
                val handler = synchronized(constants) {
                    val current = constants.handler
                    constants.handler = null
                    constants.provider = provider
                    current
                }
                handler!!.handle(provider)
            }
            // Until lazySet.values exists, the provider object itself is queued in providers. Once
            // values exists, the provider is resolved with get() and its result is added there.
            // Both the check and the add happen under the set's monitor, so two callers that lock
            // the same set cannot add to the wrong collection in between.
            8 -> {
                val lazySet = target as LazySet
                val provider = payload as ValueProvider?
                var value: Any? = provider
                synchronized(lazySet) {
                    val values = lazySet.values
                    val set = if (values == null) {
                        lazySet.providers
                    } else {
                        // Here a null provider makes the !! throw. In the providers branch a null
                        // payload is added as null.
                        value = provider!!.get()
                        values
                    }
                    set.add(value)
                }
            }
            // pending is cleared before handleUri runs, so anything that handleUri reads sees the
            // callback as no longer pending.
            9 -> {
                val callback = target as UploaderCallback
                callback.pending = false
                callback.handleUri(payload as Uri)
            }
            // Sets the current thread's priority and, if one is configured, its StrictMode policy,
            // then runs the wrapped Runnable. Both settings stay on the thread after this call
            // returns.
            10 -> {
                val config = target as ThreadConfig
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            // Runs the callable and passes its outcome to the holder's task. A null callable fails
            // the !! inside the try, so the task gets a NullPointerException as its exception
            // instead of a result.
            11 -> {
                val callable = target as Callable<*>?
                val holder = payload as ResultHolder
                try {
                    val result = callable!!.call()
                    (holder.task as TaskResult).setResult(result)
                } catch (e: Exception) {
                    (holder.task as TaskResult).setException(e)
                }
            }
            // Hands the payload and target straight to S1_2.a.
            12 -> S1_2.a(payload as S1_2?, target as List<*>?)
            13 -> {
                // A null byte array reaches OutputStream.write and throws a NullPointerException,
                // which the catch below logs like any other write failure.
                val writer = target as StreamWriter
                val bytes = payload as ByteArray?
                try {
                    (writer.output as OutputStream).write(bytes)
                } catch (e: Exception) {
                    Log.e("StreamWriter", "Write to output failed", e)
                    // A failed write is logged. If the owning task is still open, a null
                    // callback makes requireNotNull throw IllegalArgumentException.
                    if (!(writer.owner as ContactUpdateTask).closed) {
                        requireNotNull((writer.owner as ContactUpdateTask).callback)
                    }
                }
            }
            // Shows a progress overlay only when the activity has a root group and none is showing
            // yet. The progressShown flag stops a second overlay from being added.
            14 -> {
                val activity = target as MediaViewerActivity
                val group = activity.rootGroup
                if (group != null && !activity.progressShown) {
                    val text = payload as String?
                    val overlay: ProgressOverlay
                    // Both paths inflate the same layout and tint its progress bar. Only a
                    // non-empty text is written into the label view.
                    if (!TextUtils.isEmpty(text)) {
                        overlay = ProgressOverlay(activity)
                        LayoutInflater.from(overlay.context).inflate(2131558676, overlay, true)
                        // mutate() gives this ProgressBar its own drawable state, so the color
                        // filter does not tint other views that share the same drawable.
                        val drawable: Drawable = overlay.findViewById<ProgressBar>(2131362939).indeterminateDrawable
                            .mutate()
                        val color = SpacesChatsApp.color(2131099765)
                        val mode = PorterDuff.Mode.SRC_IN
                        drawable.colorFilter = PorterDuffColorFilter(color, mode)
                        overlay.findViewById<TextView>(2131362940).text = text
                    } else {
                        overlay = ProgressOverlay(activity)
                        LayoutInflater.from(overlay.context).inflate(2131558676, overlay, true)
                        val drawable: Drawable = overlay.findViewById<ProgressBar>(2131362939).indeterminateDrawable
                            .mutate()
                        val color = SpacesChatsApp.color(2131099765)
                        val mode = PorterDuff.Mode.SRC_IN
                        drawable.colorFilter = PorterDuffColorFilter(color, mode)
                    }
                    // The overlay is stored on the activity before it is added to the group, and
                    // the flag is set last.
                    activity.progressView = overlay
                    group.addView(overlay)
                    activity.progressShown = true
                }
            }
            // Records the message on the activity's contact with code 6, then shows it in the chat
            // fragment if one is attached. A null contact makes the !! throw.
            15 -> {
                val activity = target as MailActivity
                val cwe = payload as String
                val contact = activity.contact!!
                contact.cweMessage = cwe
                contact.cweCode = 6
                val fragment = activity.chatFragment()
                // Without a fragment the contact still keeps the message, so it is stored even
                // when nothing is shown.
                if (fragment != null) {
                    fragment.showCwe(cwe)
                }
            }
            // Starts a reply from a copy of the model, not from the caller's instance. If
            // cloneOrNull gives null, nothing in the layout changes.
            16 -> {
                val activity = target as MailActivity
                val replyModel = payload as MessageModel
                val fragment = activity.chatFragment()
                if (fragment != null) {
                    fragment.replyModel = replyModel.cloneOrNull() as BaseMessageModel?
                    if (fragment.replyModel != null) {
                        val input = fragment.messageInput
                        if (input != null) {
                            // The input is anchored to the parent's right edge, and the panel is
                            // placed left of view 2131362825, which leaves room for the reply
                            // panel. The layout params are assigned back so the new rules take
                            // effect.
                            val params = input.layoutParams as RelativeLayout.LayoutParams
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            params.removeRule(RelativeLayout.RIGHT_OF)
                            input.layoutParams = params
                        }
                        val panel = fragment.replyPanel
                        if (panel != null) {
                            val params = panel.layoutParams as RelativeLayout.LayoutParams
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            params.addRule(RelativeLayout.LEFT_OF, 2131362825)
                            panel.layoutParams = params
                        }
                        val replyView = fragment.replyView
                        if (replyView != null) {
                            replyView.setModel(fragment.replyModel as MessageModel)
                            // FocusRunnable is posted, not run directly, so it runs later on the
                            // view's message queue, after setModel has returned.
                            replyView.post(FocusRunnable(fragment, 2))
                        }
                        val container = fragment.replyContainer
                        if (container != null) {
                            container.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Builds the chat header for the contact and sets toolbar, status and input
            // visibility. It then loads either a talk subtitle or a last-seen status, and finally
            // shows or hides the attach button.
            17 -> {
                val activity = target as MailActivity
                val toolbar: Toolbar = activity.binding.toolbar
                val contact = payload as ContactModel
                activity.header = MailPresenter(toolbar, contact)
                activity.binding.toolbar.visibility = View.VISIBLE
                // This first input-panel setting is later replaced by the check after
                // refreshViews, which also looks at mode and uncreated talks.
                if (contact.isNew) {
                    activity.binding.inputPanel.visibility = View.GONE
                } else {
                    activity.binding.inputPanel.visibility = View.VISIBLE
                }
                val hiddenView: View
                // An uncreated talk hides the toolbar and shows a status text and panel instead.
                // Any other contact keeps the toolbar, hides the status panel and makes the title
                // open MultiClickListener with code 7.
                if (!contact.isUncreatedTalk) {
                    val header = activity.header
                    if (header != null) {
                        val titleContainer = header.titleContainer
                        if (titleContainer != null) {
                            titleContainer.contentDescription = contact.name
                            titleContainer.setOnClickListener(MultiClickListener(contact, 7, activity))
                        }
                    }
                    activity.binding.statusText.visibility = View.GONE
                    hiddenView = activity.binding.statusPanel
                } else {
                    val status = SpacesChatsApp.string(2132018350)
                    activity.binding.statusText.text = status
                    activity.binding.statusText.visibility = View.VISIBLE
                    activity.binding.statusPanel.visibility = View.VISIBLE
                    hiddenView = activity.binding.toolbar
                }
                hiddenView.visibility = View.GONE
                val header = activity.header
                val titleView = header?.titleView
                if (titleView != null) {
                    val name = contact.name
                    // A null name is rendered as an empty title, not the text "null".
                    titleView.text = HtmlUtils.fromHtml(name ?: "", 0)
                }
                // Talks load their subtitle through MailTaskRunnable with code 1. Other contacts
                // get their status set at once from gender, last time and online state.
                if (contact.isTalk) {
                    contact.loadSubtitle(MailTaskRunnable(activity, 1))
                } else {
                    val currentHeader = activity.header
                    if (currentHeader != null) {
                        val online = contact.isOnline
                        val lastTime = contact.lastTime
                        currentHeader.setStatus(contact.gender, lastTime, online)
                    }
                }
                activity.invalidateOptionsMenu()
                activity.refreshViews()
                // The input panel is visible only when mode is not 1 and the contact is neither
                // new nor an uncreated talk.
                if (activity.mode != 1 && !contact.isUncreatedTalk && !contact.isNew) {
                    activity.binding.inputPanel.visibility = View.VISIBLE
                } else {
                    activity.binding.inputPanel.visibility = View.GONE
                }
                // The attach button is hidden (INVISIBLE, so it still takes space) when inCnt is 0
                // and the contact is not a created talk. Otherwise it is shown and updateSendState
                // refreshes the send controls.
                if (contact.inCnt == 0 && (!contact.isTalk || contact.isUncreatedTalk)) {
                    val fragment = activity.chatFragment()
                    if (fragment != null) {
                        val button = fragment.attachButton
                        if (button != null) {
                            button.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    val fragment = activity.chatFragment()
                    if (fragment != null) {
                        val button = fragment.attachButton
                        if (button != null) {
                            button.visibility = View.VISIBLE
                        }
                        val attachments = fragment.attachments
                        if (attachments != null) {
                            attachments.items.size
                        }
                        fragment.updateSendState()
                    }
                }
            }
            // Only picture attachments that carry a picture are acted on. Any other attachment
            // does nothing.
            18 -> {
                val attachment = target as AttachModel
                val fragment = payload as WelsarixEditFragment
                val model = attachment as? AttachModel.PictureAttachModel
                if (model != null) {
                    val picture = model.picture
                    if (picture != null) {
                        val outerId = picture.outerId
                        val callback = PictureUploadCallback(fragment, picture, 2)
                        val params = RequestParams()
                        // The picture's outerId is sent under the key "Photo", and
                        // SpacesChatsApp.ck is added under "CK". The object returned by e_2.L gets
                        // a ResponseHandler with code 11 wrapping the PictureUploadCallback and is
                        // then executed.
                        params.put("Photo", outerId)
                        Logger2.putKey(SpacesChatsApp.ck, params, "CK")
                        val request = com.bumptech.glide.e_2.L(
                            com.bumptech.glide.e_2.t("api/welsarix"),
                            "photoEdit", params
                        )
                        request.callback = ResponseHandler(11, callback)
                        request.execute()
                    }
                }
            }
            // Shows the value from the text holder as the uploaded avatar, if the edit fragment's
            // avatar view exists.
            19 -> {
                val fragment = target as WelsarixEditFragment
                val holder = payload as TextHolder
                val view = fragment.avatarEditView
                if (view != null) {
                    view.setUploadedAvatar(holder.value)
                }
            }
            // Same request as action 18, but its ResponseHandler wraps a PictureThumbHandler bound
            // to the WelsarixFragment.
            20 -> {
                val attachment = target as AttachModel
                val fragment = payload as WelsarixFragment
                val model = attachment as? AttachModel.PictureAttachModel
                if (model != null) {
                    val picture = model.picture
                    if (picture != null) {
                        val outerId = picture.outerId
                        val handler = PictureThumbHandler(fragment, picture, 1)
                        val params = RequestParams()
                        params.put("Photo", outerId)
                        Logger2.putKey(SpacesChatsApp.ck, params, "CK")
                        val request = com.bumptech.glide.e_2.L(
                            com.bumptech.glide.e_2.t("api/welsarix"),
                            "photoEdit", params
                        )
                        request.callback = ResponseHandler(11, handler)
                        request.execute()
                    }
                }
            }
            // Sets the profile avatar from the holder's value, passing false as the second
            // argument of setAvatar.
            21 -> {
                val fragment = target as WelsarixFragment
                val textHolder = payload as TextHolder
                val avatarView = fragment.avatarView
                if (avatarView != null) {
                    avatarView.setAvatar(textHolder.value, false)
                }
            }
            // Fills the profile summary views from the model. Each view is written only if the
            // fragment still holds it.
            22 -> {
                val fragment = target as WelsarixFragment
                val commonWelsarixModel = payload as CommonWelsarixModel
                fragment.regDateView?.text = commonWelsarixModel.regDate
                fragment.rateView?.text = commonWelsarixModel.rate.toString()
                fragment.ratePositionView?.text = commonWelsarixModel.ratePosition.toString()
                val phoneView = fragment.phoneView
                if (phoneView != null) {
                    val text = if (commonWelsarixModel.phoneActivated) {
                        SpacesChatsApp.string(R.string.welsarix_phone_activated)
                    } else {
                        SpacesChatsApp.string(R.string.welsarix_phone_deactivated)
                    }
                    // Kotlin's lowercase() does not depend on the device locale, so the
                    // phone-status text is lowercased the same way everywhere.
                    phoneView.text = text.lowercase()
                }
                if (!TextUtils.isEmpty(commonWelsarixModel.post)) {
                    // Clickable spans are removed from the parsed HTML post, so links show as
                    // plain text. If nothing visible is left, the post and its divider are hidden.
                    val spannable = HtmlUtils.fromHtml(commonWelsarixModel.post, 0) as Spannable
                    val spans = spannable.getSpans(0, spannable.length, ClickableSpan::class.java)
                    for (span in spans) {
                        spannable.removeSpan(span)
                    }
                    if (!TextUtils.isEmpty(spannable)) {
                        fragment.postView?.text = spannable
                        fragment.postView?.visibility = View.VISIBLE
                        fragment.postDivider?.visibility = View.VISIBLE
                    } else {
                        fragment.postView?.visibility = View.GONE
                        fragment.postDivider?.visibility = View.GONE
                    }
                } else {
                    fragment.postView?.visibility = View.GONE
                    fragment.postDivider?.visibility = View.GONE
                }
                fragment.lastVisitView?.text = commonWelsarixModel.lastVisit
                fragment.onlineTimeView?.text = HtmlUtils.fromHtml(commonWelsarixModel.onlineTime, 0)
                // The views label is allViews, optionally followed by a space and newViews in
                // parentheses. Only that parenthesized part gets the colorText3 color.
                if (!TextUtils.isEmpty(commonWelsarixModel.allViews)) {
                    val views = StringUtils.concat(
                        commonWelsarixModel.allViews,
                        if (!TextUtils.isEmpty(commonWelsarixModel.newViews)) IndexMessages.concat(
                            " (", commonWelsarixModel.newViews, ")"
                        ) else ""
                    )
                    val stringBuilder = SpannableString(views)
                    if (!TextUtils.isEmpty(commonWelsarixModel.newViews)) {
                        val foregroundColorSpan = ForegroundColorSpan(
                            SpacesChatsApp.color(R.color.colorText3)
                        )
                        // With allViews of length 3 and newViews of length 1 (for example "120
                        // (5)"), the span runs from 4 to 1 + 3 + 3 = 7, which covers exactly
                        // "(5)".
                        val start = commonWelsarixModel.allViews.length + 1
                        val length = commonWelsarixModel.allViews.length
                        stringBuilder.setSpan(
                            foregroundColorSpan, start,
                            commonWelsarixModel.newViews.length + length + 3, 33
                        )
                    }
                    fragment.viewsView?.text = stringBuilder
                    fragment.viewsView?.visibility = View.VISIBLE
                    fragment.viewsDivider?.visibility = View.VISIBLE
                } else {
                    fragment.viewsView?.visibility = View.GONE
                    fragment.viewsDivider?.visibility = View.GONE
                }
            }
            // Rebuilds the section list from scratch, adding only sections of type 1, then stops a
            // running pull-to-refresh.
            23 -> {
                val fragment = target as WelsarixFragment
                val sections = payload as ArrayList<WelsarixSectionModel>
                fragment.sectionsContainer?.removeAllViews()
                for (section in sections) {
                    if (section.type == 1) {
                        val container = fragment.sectionsContainer
                        if (container != null) {
                            container.addView(section.display(SpacesChatsApp.wrapContext(fragment.context)))
                        }
                    }
                }
                // The refresh layout is held through a reference whose get() may return null. In
                // that case, or when it is not refreshing, setRefreshing is skipped.
                val layout = fragment.refreshLayoutRef.get() as SwipyRefreshLayout?
                if (layout != null && layout.isRefreshing) {
                    layout.setRefreshing(false)
                }
            }
            // Shows the error text and hides the whole content view, so the error replaces the
            // profile.
            24 -> {
                val fragment = target as WelsarixFragment
                val error = payload as String
                fragment.errorView?.text = error
                fragment.errorView?.visibility = View.VISIBLE
                fragment.contentView?.visibility = View.GONE
            }
            // Shows a dialog with an OK button over the app's current activity. A null current
            // activity makes the !! throw.
            25 -> {
                val app = target as SpacesChatsApp
                val activity = app.currentActivity()!!
                val builder = AlertDialogBuilder(activity)
                builder.setTitle(2132017663)
                builder.params.message = payload as String?
                builder.setPositiveButton(android.R.string.ok, null).show()
            }
            else -> {
                // Any action code without its own branch lands here. Before parsing, the step is
                // switched to 2 when PageFragment.call_type is 1 and to 1 otherwise.
                val response: JSONObject = payload as JSONObject
                val request: PageFragment = target as PageFragment

                request.showStep(if (PageFragment.call_type == 1) 2 else 1, false)
                try {
                    // A missing "call_details" object or missing fields are only logged, which
                    // leaves the details text unchanged. A null detailsView is not caught, so its
                    // !! throws.
                    val call_details: JSONObject = response.getJSONObject("call_details")
                    val detailsView = request.detailsView!!

                    val phone_tel = HtmlUtils.fromHtml(
                        SpacesChatsApp.formatString(
                            R.string.call_tel,
                            call_details.getString("phone_tel"),
                            call_details.getString("phone")
                        ), 0
                    )
                    val ttl_conan = HtmlUtils.fromHtml(
                        SpacesChatsApp.formatString(R.string.call_conan, call_details.getString("ttl_conan")), 0
                    )

                    // The details show the phone line, a blank line, then the ttl_conan line.
                    detailsView.text = TextUtils.concat(phone_tel, "\n", "\n", ttl_conan)
                } catch (e: JSONException) {
                    Logger2.logError("FAILED CALL DETAILS ", e, "ERROR")
                }
            }
        }
    }

    /**
     * General constructor: any action code with the target first and the payload last.
     */
    constructor(command: Any?, i: Int, runnable: Any?) {
        action = i
        target = command
        payload = runnable
    }

    /**
     * Always selects action 13, with the writer as target and the bytes as payload.
     */
    constructor(writer: StreamWriter?, bytes: ByteArray?, adapter: PagerAdapter?) {
        action = 13
        this.target = writer
        this.payload = bytes
    }
}
