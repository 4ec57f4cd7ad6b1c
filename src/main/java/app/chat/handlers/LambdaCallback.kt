/*
 * A one-argument callback whose behaviour is picked by the chat field. Each branch casts the three
 * untyped fields and the argument to what it needs, so a wrong pairing fails with
 * ClassCastException when invoke runs. The branches answer a chat message, attach a lifecycle
 * observer for a navigated fragment, switch short mode and report it to the server, forward a
 * failure to an exception dispatcher, or close an event channel and drain it. Every branch returns
 * Unit.
 */
package app.chat.handlers

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.lambdas.CaseLambda
import app.responses.ResponseHandler
import com.alladex.app.cyrinex.R
import app.upload.RequestParams
import app.attach.AppUtils
import channelhandlers.UndeliveredElementHandler
import channels.ClosedMarker
import channels.EventChannel
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.user.ShortModeModel
import com.alladex.app.cyrinex.views.base.RightRadioButton
import contexts.ExecutionContext
import exceptions.ExceptionDispatcher
import fragments.HostFragment
import kotlin.jvm.internal.Lambda
import navigation.FragmentScreenNavigator
import navstack.StackEntry
import pairs.KeyValuePair
import records.ChannelHolder
import ui.users.ModeSelectView as ShortModeSelector
import undelivered.UndeliveredElements

class LambdaCallback(
    val returnCallback: Any?,
    val mode: Any?,
    val transition: Any?,
    val chat: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Builds the channel-closing variant: chat 4 falls into the else branch.
     * UndeliveredElementHandler.INSTANCE handles each drained element, and the CaseLambda receives
     * the failure.
     */
    constructor(
        mode: CaseLambda,
        chat: ChannelHolder
    ) : this(UndeliveredElementHandler.INSTANCE, mode, chat, 4)

    override fun invoke(p1: Any?): Any? {
        when (chat) {
            0 -> {
                val answerModel = p1 as ChatAnswerModel
                val view = transition as View
                val onAnswer = returnCallback as ((Any?, Any?) -> Any?)?
                val messageModel = mode as ChatMessageModel
                // Passes the work to MultiTaskRunnable action 0, which calls onAnswer with the
                // message's roomId and the answer and then re-enables the view.
                AppUtils.postToMainThread(
                    MultiTaskRunnable(onAnswer, messageModel, answerModel, view, 0)
                )
                return Unit
            }
            1 -> {
                val owner = p1 as LifecycleOwner?
                val navigator = returnCallback as FragmentScreenNavigator
                val content = navigator.pendingOperations
                val fragment = mode as HostFragment
                // The fragment counts as popped when the key of any pending navigator operation
                // equals its tag. The observer is added only for a non-null owner, a fragment that
                // is not popped, and a lifecycle at CREATED or later.
                val isPopped = content.any { (it as KeyValuePair<*, *>).first == fragment.fragmentTag }
                if (owner != null && !isPopped) {
                    val viewOwner = fragment.getViewOwner()
                    viewOwner.initialize()
                    val lifecycle = viewOwner.lifecycleRegistry
                    if (lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0) {
                        val entry = transition as StackEntry
                        lifecycle.addObserver(navigator.observerFactory.invoke(entry) as LifecycleObserver)
                    }
                }
                return Unit
            }
            2 -> {
                p1 as Boolean
                val selector = returnCallback as ShortModeSelector
                selector.modeContainer.visibility = View.GONE
                selector.isExpanded = false
                val pair = mode as Triple<*, *, *>
                // A positive first element of the triple means short mode. For example, first = 0
                // sets isShortMode to false, shows ic_eye_off, and unchecks every RightRadioButton
                // whose checkId is not 0.
                selector.isShortMode = (pair.first as Number).toInt() > 0
                val checkedId = pair.first as Number
                val shortMode = checkedId.toInt() > 0
                selector.modeButton.setIcon(if (shortMode) R.drawable.ic_eye else R.drawable.ic_eye_off)
                val viewGroup = selector.modeContainer
                val childCount = viewGroup.childCount
                for (i in 0 until childCount) {
                    val child = viewGroup.getChildAt(i)
                    val button = child as? RightRadioButton
                    if (button != null && button.checkId != checkedId.toInt()) {
                        button.setChecked(false)
                    }
                }
                val section = (transition as ShortModeModel).section
                val isShort = selector.isShortMode
                val onResult = CaseLambda(3, selector)
                // The request carries the app's Ck, the section from the ShortModeModel and the
                // new short flag. Its success result goes to ResponseHandler(26) with a
                // CaseLambda(3) holding the selector.
                val params = RequestParams()
                val app = SpacesChatsApp.instance!!
                params.put("Ck", app.getCk())
                params.put("Section", section)
                params.put("Short", isShort)
                val request = com.bumptech.glide.e_2.L(
                    com.bumptech.glide.e_2.t("api/user"),
                    "setShortMode", params
                )
                request.successCallback = ResponseHandler(26, onResult)
                request.execute()
                return Unit
            }
            3 -> {
                p1 as Throwable
                // returnCallback is run on mode through callCatching. A non-null result goes to
                // ExceptionDispatcher with transition as the context, and a null result ends the
                // call.
                val result = UndeliveredElements.callCatching(returnCallback as (Any?) -> Any?, mode, null)
                if (result != null) {
                    ExceptionDispatcher.handle(result, transition as ExecutionContext)
                }
                return Unit
            }
            else -> {
                val e = p1 as Throwable
                (mode as (Any?) -> Any?).invoke(e)
                val holder = transition as ChannelHolder
                (holder.channel as EventChannel).closeWith(e, false)
                // Hand every element still queued in the closed channel to the handler
                var handled: Unit?
                do {
                    var element = (holder.channel as EventChannel).poll()
                    // A ClosedMarker counts as an empty poll, so the loop stops at the first
                    // marker or null and handles nothing queued after it.
                    if (element is ClosedMarker) {
                        element = null
                    }
                    if (element == null) {
                        handled = null
                    } else {
                        (returnCallback as (Any?, Any?) -> Any?).invoke(element, e)
                        handled = Unit
                    }
                } while (handled != null)
                return Unit
            }
        }
    }
}
