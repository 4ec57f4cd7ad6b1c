/*
 * Runs one of many unrelated small tasks on whatever thread executes it, picked by an integer
 * kind, using three untyped slots captured at construction. Each branch of run() casts the slots
 * to the types it expects and then drives UI updates, navigation, API requests, captcha entry,
 * media analytics events, list loading, work-completion bookkeeping or emoji metadata loading. The
 * same instance holds no mutable state of its own, so it can be run more than once, though several
 * branches change the objects they were given. The caller must pair each kind with slot values of
 * the matching types.
 */
package app.core

import actionbar.ActionBarInfo
import actionbar.BundleActionBarInfo
import activities.BaseActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import app.chats.settings.RestoreFragment as LoginFragment
import captcha.CaptchaView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.classes.html.GumboProcessor
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import com.alladex.app.cyrinex.views.ActionBarView
import com.alladex.app.cyrinex.views.base.ButtonView
import app.chat.header.MailPresenter as ContactItemView
import app.images.HtmlNode
import com.google.common.collect.ImmutableList
import kotlin.jvm.internal.Ref
import app.chat.callbacks.ResponseCallback as RequestCallback
import app.chat.async.BaseSyncController as ListLoader
import app.chat.async.PagedRequest as LoadParam
import app.chat.async.ResultList as LoadedItems
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import M2.k0_2
import M2.t0_2
import M2.v0_2
import app.mail.dialog.NewMessageDialog as MessageActionsDialog
import navigation.navigateSafe
import o.W0_2
import org.json.JSONObject
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.upload.CaptchaDialogClickListener as CaptchaClickListener
import app.upload.RequestParams
import s0.f0_2
import s0.j0_2
import app.chat.ui.PictureFragment as ImageViewerFragment
import app.chat.ui.VideoPlayerFragment as ViewerFragment
import app.dispatch.DispatchRunnable as LoaderTask
import upload.AttachUploader
import upload.UploadErrorHandler
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import androidx.collection.ArrayMap
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import androidx.work.Logger
import androidx.work.impl.ExecutionListener
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.WorkGenerationalId
import com.google.common.util.concurrent.ListenableFuture

/**
 * Runnable whose work is chosen by [kind]; [first], [second] and [third] hold the captured values.
 */
class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {

    /**
     * Secondary constructor that always selects kind 28, storing the two operations in first and
     * second and the view map in third.
     */
    constructor(first: j0_2, second: j0_2, isPop: Boolean, third: ArrayMap<String, View>) : this(first, second, third, 28)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every cast below is unchecked at compile time, so a slot holding a value of the wrong
        // type throws ClassCastException when that branch reaches its cast.
        when (kind) {
            0 -> {
                // The callable must return a Task; its continuation is attached on the given
                // executor and is expected to complete source.
                val callable = first as Callable<*>
                val executor = second as Executor
                val source = third as TaskCompletionSource<Any?>
                try {
                    (callable.call() as Task<Any?>).continueWith(executor, DispatchListener(source, 2))
                } catch (e: Exception) {
                    // Failures from call() and from continueWith() are both passed to source instead
                    // of being thrown.
                    source.setException(e)
                }
            }
            1 -> {
                val json = first as JSONObject
                val context = second as Context
                val intercept = third as Ref.BooleanRef
                // with_pagination is always true; the other keys are added only when the JSON has
                // them.
                val bundle = bundleOf("with_pagination" to true)
                if (json.has("list")) {
                    bundle.putString("list", json.getString("list"))
                }
                if (json.has("sort")) {
                    // optInt falls back to 1 when "sort" is present but not readable as an int.
                    bundle.putInt("sort", json.optInt("sort", 1))
                }
                if (json.has("user")) {
                    val app = SpacesChatsApp.instance!!
                    // If no session user exists the fallback name is the empty string, used only
                    // when "user" cannot be read as a string.
                    val name = app.getSessionUser()?.name ?: ""
                    bundle.putString("name", json.optString("user", name))
                }
                val activity = context as? BaseActivity
                navigateSafe(activity?.navController, 2131362639, bundle)
                // Set after navigation is requested, whether or not the context was a
                // BaseActivity.
                intercept.element = true
            }
            2 -> {
                val params = first as RequestParams
                val attach = second as AttachModel
                val uploader = third as AttachUploader
                // Builds a "getUploadInfo" request against the "api/files" path with the upload
                // parameters; success and error handlers both receive the attachment.
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/files"), "getUploadInfo", params)
                request.onSuccess = RequestCallback(attach, 2, uploader)
                request.onError = UploadErrorHandler(attach, 2)
                request.execute()
            }
            3 -> {
                val request = second as ApiRequest
                val captchaEnteredNow = third as Ref.BooleanRef
                val activity = SpacesChatsApp.instance!!.getCurrentActivity()
                // Without a current activity no dialog is shown and the request is left as it is.
                if (activity != null) {
                    val captchaUrl = (first as String?)!!
                    val captchaView = CaptchaView(activity)
                    LayoutInflater.from(captchaView.context).inflate(2131558465, captchaView, true)
                    val imageView = captchaView.findViewById<View>(2131362058) as AppCompatImageView
                    captchaView.codeInput = captchaView.findViewById<View>(2131362266) as EditText
                    // The captcha image is loaded from the URL held in first, which must be
                    // non-null here.
                    SpacesChatsApp.loadImage(captchaUrl, imageView)
                    val builder = AlertDialog.Builder(activity, 2132083450)
                    builder.setTitle(2132017637)
                    val dialog = builder.setView(captchaView)
                        .setPositiveButton(android.R.string.ok, CaptchaClickListener(captchaView, request, captchaEnteredNow))
                        .create()
                    dialog.show()
                    val window = dialog.window!!
                    // The size is set after show() so the dialog window wraps the captcha view
                    // instead of using its default width.
                    window.setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            4 -> {
                val captchaView = first as CaptchaView
                val request = second as ApiRequest
                val captchaEnteredNow = third as Ref.BooleanRef
                // An empty code shows a toast and leaves the request unsent, so the dialog can be
                // retried.
                if (!TextUtils.isEmpty(captchaView.code)) {
                    captchaEnteredNow.element = true
                    // The code is written under both "code" and "captcha_code"; each key is
                    // removed first so the request carries one value per key. If params is null
                    // the request is re-sent without a code.
                    val params = request.params
                    if (params != null) {
                        params.remove("code")
                        params.add("code", captchaView.code)
                        params.remove("captcha_code")
                        params.add("captcha_code", captchaView.code)
                    }
                    request.execute()
                } else {
                    SpacesChatsApp.instance!!.showToast(SpacesChatsApp.resString(2132017629))
                }
            }
            5 -> {
                GumboProcessor.processNode(first as HtmlNode, second as Ref.ObjectRef<Any?>, third as GumboProcessor)
            }
            6 -> {
                val actionsView = first as MessageActionsDialog.MessageInputArea
                val model = second as MessageModel
                val fragment = third as MessageActionsDialog
                // The nav controller is looked up from the input area, then the dialog is
                // dismissed only after navigation to the contact screen was requested with
                // standard back handling.
                val navController = NavHostFragment.findNavController(actionsView)
                val contact = model.contact
                navController.navigate(2131362955, bundleOf("data" to contact, "standard_back" to true), null)
                fragment.dismiss()
            }
            7 -> {
                val fragment = second as TalkControlFragment
                val defaultAvatarUrl = third as String
                (first as ButtonView).visibility = View.GONE
                // Both talkInfo and its avatar must be non-null, otherwise !! throws.
                val avatar = fragment.talkInfo!!.avatar!!
                avatar.setURL(defaultAvatarUrl)
                SpacesChatsApp.loadImage(defaultAvatarUrl, fragment.avatarImage)
            }
            8 -> {
                val itemView = first as ContactItemView
                val name = second as String
                val avatar = third as String
                // The title shows the name parsed as HTML, while the contact keeps the raw name
                // and avatar strings.
                val spanned = androidx.core.text.HtmlCompat.fromHtml(name, 0)
                itemView.titleView.setText(spanned)
                SpacesChatsApp.loadAvatar(avatar, itemView.avatarView)
                val contact = itemView.contact
                contact.setName(name)
                contact.setAvatar(avatar)
            }
            9 -> {
                val name = first as String
                val password = second as String
                val fragment = third as LoginFragment
                // The account name and password are returned to the calling activity as RESULT_OK
                // extras before the activity is finished.
                val result = Intent()
                result.putExtra("ACCOUNT_NAME", name)
                result.putExtra("ACCOUNT_PASS", password)
                fragment.requireActivity().setResult(Activity.RESULT_OK, result)
                fragment.showStep(LoginFragment.stepFromIndex(LoginFragment.currentStep), false)
                fragment.requireActivity().finish()
            }
            10 -> {
                val listener = first as k0_2
                // The builder is built once, then a separate immutable copy is stored in the
                // tracker.
                val queue = (second as ImmutableList.Builder<MediaSource.MediaPeriodId>).build()
                val collector = listener.c
                val player = collector.x
                val tracker = collector.u
                tracker.t = ImmutableList.copyOf(queue)
                // With an empty queue the previously stored w and x_3 values are kept unchanged.
                if (!queue.isEmpty()) {
                    tracker.w = queue.get(0)
                    tracker.x_3 = third as MediaSource.MediaPeriodId
                }
                // v is computed through A5.H_2.D only when it is still null, so an existing value
                // survives queue updates.
                if ((tracker.v as MediaSource.MediaPeriodId?) == null) {
                    tracker.v = A5.H_2.D(player, tracker.t as ImmutableList<MediaSource.MediaPeriodId>, tracker.w, tracker.s as Timeline.Period)
                }
                tracker.W((player as M2.E_2).i1())
            }
            11 -> {
                // Unwraps the analytics collector from the owner chain and forwards the DRM error
                // with the window index and period id taken from the pair.
                val collector = ((first as q1.e_2).t as t0_2).i as DefaultAnalyticsCollector
                val pair = second as Pair<*, *>
                // pair.first must be an Int; pair.second may be null, the exception may not.
                collector.onDrmSessionManagerError(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, third as Exception)
            }
            12 -> {
                val owner = first as q1.s_2
                val playerListener = owner.t as M2.B_2
                // Cases 12 and 13 have the same shape: take a fresh event time from the collector
                // and send it with a built event object; they differ only in the event code and in
                // which type wraps the format and reuse evaluation.
                val collector = playerListener.b.I
                val eventTime = collector.M()
                collector.N(eventTime, 1009, N2.b_2(eventTime, second as Format?, third as DecoderReuseEvaluation?))
            }
            13 -> {
                val owner = first as android.support.v4.media.session.p_2
                val playerListener = owner.t as M2.B_2
                val collector = playerListener.b.I
                val eventTime = collector.M()
                val format = second as Format?
                val reuseEvaluation = third as DecoderReuseEvaluation?
                collector.N(eventTime, 1017, v0_2(eventTime, format, reuseEvaluation))
            }
            14 -> {
                val loader = first as ListLoader
                val loadParam = second as LoadParam
                val outdated = third as Set<SortedModel>
                // collection is built from the load parameters with the outdated models filtered
                // against it.
                val collection = loader.buildFilteredList(loadParam, outdated)
                if (!collection.isEmpty()) {
                    // Outer ids go into a LinkedHashSet, so duplicates collapse: two outdated
                    // models with outerIds 5 and 7 add 5 and 7 to pendingIds.
                    val ids = outdated.mapTo(LinkedHashSet()) { it.outerId }
                    loader.pendingIds.addAll(ids)
                    // LoaderTask is the app.dispatch class, so its kind 10 is not this class's
                    // case 10; it is posted to the loader's handler to run later.
                    loader.handler.post(LoaderTask(loader, 10, collection))
                }
                // Items are posted even when the filtered collection is empty.
                loader.postItems(collection)
            }
            15 -> {
                val items = first as LoadedItems
                val loadParam = second as LoadParam
                val loader = third as ListLoader
                val hasMore = items.hasMore
                val adapter = loader.adapter
                // When the server reports no more items, the end reached is marked for the
                // direction just loaded: top for top loads, bottom otherwise.
                if (!hasMore) {
                    if (loadParam.isTop) {
                        adapter.topReached = true
                    } else {
                        adapter.setBottomReached(true)
                    }
                }
                // The loading flag for that direction is cleared whether or not more items remain.
                adapter.setLoading(false, loadParam.isTop)
            }
            16 -> {
                val event = first as DrmSessionEventListener.EventDispatcher
                // Forwards the error with the dispatcher's stored window index and period id to
                // the listener in second.
                val windowIndex = event.windowIndex
                val mediaPeriodId = event.mediaPeriodId
                (second as DrmSessionEventListener).onDrmSessionManagerError(windowIndex, mediaPeriodId, third as Exception)
            }
            17 -> {
                val fragment = first as FriendsFragment
                val topLinks = second as ArrayList<com.alladex.app.cyrinex.models.LinkModel>
                val bottomLinks = third as ArrayList<com.alladex.app.cyrinex.models.LinkModel>
                // If the adapter is null both calls are skipped and the links are dropped.
                fragment.listAdapter?.setTopLinks(topLinks)
                fragment.listAdapter?.setBottomLinks(bottomLinks)
            }
            18 -> {
                val fragment = first as ImageViewerFragment
                val bitmap = third as Bitmap
                // The activity's resources give the drawable the screen density for the bitmap.
                val resources = (second as FragmentActivity).resources
                fragment.setImage(BitmapDrawable(resources, bitmap))
            }
            19 -> {
                val fragment = first as ViewerFragment
                val view = second as RelativeLayout
                // Skips the update once the fragment is detached, because createActionBarParams
                // would then work on a fragment with no host.
                if (fragment.isAdded) {
                    val insets = ViewCompat.getRootWindowInsets(view)
                    // Uses the bottom navigation bar inset, or 0 when the view has no root insets
                    // yet.
                    val params = fragment.createActionBarParams(if (insets != null) insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom else 0)
                    (third as ActionBarView).layoutParams = params
                }
            }
            20 -> {
                val fragment = first as ViewerFragment
                val p = second as Point
                // Forwards the target width and height from the point together with the current
                // configuration.
                fragment.adjustSurfaceSize(p.x, p.y, third as Configuration)
            }
            21 -> {
                val newData = first as Bundle
                val fragment = second as ViewerFragment
                val commentUrl = third as Ref.ObjectRef<String>
                // Wraps the bundle as action bar info, so the bar and comment URL both come from
                // the same data.
                val info: ActionBarInfo = BundleActionBarInfo(newData)
                fragment.actionBarView?.setInfo(info)
                // If info.data is null or has no "comment_url", the !! throws a
                // NullPointerException.
                commentUrl.element = info.data?.getString("comment_url")!!
            }
            22 -> {
                val intent = second as Intent
                val source = third as TaskCompletionSource<Any?>
                val service = first as com.google.firebase.messaging.EnhancedIntentService
                try {
                    service.handleIntent(intent)
                } finally {
                    // Runs in finally, so source is completed with null even when service.handleIntent
                    // throws; the exception still propagates after that.
                    source.setResult(null)
                }
            }
            23 -> {
                val processor = first as i1.f_2
                val future: Future<*> = second as ListenableFuture<*>
                val workWrapper = third as WorkerWrapper
                var reschedule = true
                try {
                    // get() blocks until the work finishes; a non-Boolean result would throw
                    // ClassCastException.
                    reschedule = future.get() as Boolean
                } catch (e: InterruptedException) {
                    // keeps the default of rescheduling
                } catch (e: ExecutionException) {
                    // keeps the default of rescheduling
                }
                // Removal and listener notification happen under processor.k, so they are ordered
                // with other changes guarded by that lock.
                synchronized(processor.k) {
                    val id: WorkGenerationalId = workWrapper.workGenerationalId
                    val workSpecId = id.workSpecId
                    // processor.b runs only while processor.c still returns this exact wrapper, so
                    // a newer wrapper for the same work spec is not removed.
                    if (processor.c(workSpecId) == workWrapper) {
                        processor.b(workSpecId)
                    }
                    Logger.get().debug(
                        i1.f_2.l,
                        i1.f_2::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule
                    )
                    // Every registered listener is told the id and the reschedule flag, including
                    // when the wrapper was not removed.
                    for (listener in processor.j as ArrayList<ExecutionListener>) {
                        listener.onExecuted(id, reschedule)
                    }
                }
            }
            24 -> {
                val loader = first as B2.k
                val callback = second as androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null config becomes a RuntimeException, which the catch below turns into
                    // onFailed.
                    val config = e2.l_2.e(loader.b)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.b as n0.n_2
                    // The executor is stored under the loader's lock before loading starts.
                    synchronized(metadataLoader.u) {
                        metadataLoader.w = executor
                    }
                    (config.b as androidx.emoji2.text.EmojiCompat.MetadataRepoLoader).load(n0.k(callback, executor))
                } catch (e: Throwable) {
                    // On any failure the callback is told and the executor is shut down, since no
                    // load will use it.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            25 -> {
                val webView = first as WebView
                val function = second as String
                val stringArgs = third as List<*>
                // Arguments are joined with commas as given, with no quoting: function "show" with
                // args "1" and "'x'" gives "javascript:show(1,'x')", so string arguments must
                // already be JavaScript literals.
                webView.loadUrl("javascript:" + function + "(" + stringArgs.joinToString(",") + ")")
            }
            26 -> {
                val source = first as MediaSourceEventListener.EventDispatcher
                val windowIndex = source.windowIndex
                // Forwards the downstream format change using the dispatcher's window index and
                // period id, which must be non-null here.
                val mediaPeriodId = source.mediaPeriodId as MediaSource.MediaPeriodId
                (second as MediaSourceEventListener).onDownstreamFormatChanged(windowIndex, mediaPeriodId, third as MediaLoadData)
            }
            27 -> {
                val awaitingContainerChanges = first as MutableList<Any?>
                val operation = second as j0_2
                // The operation acts only if still awaited, and is removed first so a second run
                // of this task does nothing.
                if (awaitingContainerChanges.contains(operation)) {
                    awaitingContainerChanges.remove(operation)
                    val view = operation.c.Z
                    val state = operation.a
                    W0_2.a(view, state)
                }
            }
            28 -> {
                val inFragment = (first as j0_2).c
                val outFragment = (second as j0_2).c
            }
            else -> {
                // Any kind outside 0 to 28 lands here and uses only second and third, ignoring
                // first.
                val lastInEpicenterRect = third as Rect
                f0_2.g(lastInEpicenterRect, second as View)
            }
        }
    }
}
