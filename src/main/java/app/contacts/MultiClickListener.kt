/*
 * Handles a click by the kind number fixed at construction, casting target and extra to the types
 * that kind expects. The actions are: expand a message's full text, open an actions dialog, open a
 * mail dialog, load section widgets, run a Snackbar action, pass an entered code or digits to a
 * callback, navigate to compose or to messages, or start a background login. A kind paired with
 * the wrong target or extra fails with a ClassCastException when clicked, not when constructed.
 * Any kind outside 0 to 8 reaches the login branch.
 */
package app.contacts

import android.view.View
import app.welsarix.ui.WelsarixSectionView
import app.attach.AccountSession
import app.attach.AppUtils
import app.auth2.AccountLoginFragment
import app.auth2.ContactTaskHolder
import app.auth2.LoginListener
import app.chat.callbacks.DispatchTask2
import app.chat.format.CodeEntryView
import app.chat.format.LastDigitsView
import app.chats.async.ActionsDialogClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import app.attach.ListItem
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.mail.SendLinkModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixSectionModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import login.LoginTask
import navigation.safeNavigate
import ui.users.UserListItemView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf

// One listener class for several click actions; kind selects the action.
class MultiClickListener(val target: Any?, val kind: Int, val extra: Any?) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
        0 -> {
            // Used by MessageView.setModel. The prepared full text replaces the short text and the
            // expand button is hidden, so a second tap is not possible.
            val fullText: CharSequence = (target as MessageModel).getPreparedFullText((extra as MessageView).textView)
            AppUtils.bindMistakeNumberAuto((extra as MessageView).textView, fullText)
            (extra as MessageView).textView.text = fullText
            (extra as MessageView).fullLinkButton.visibility = View.GONE
        }
        1 -> {
            val anchor = (target as UserListItemView)
            @Suppress("UNCHECKED_CAST")
            val actionItems = extra as ArrayList<ListItem>
            // The same list backs the dialog adapter and is handed to the dialog's click listener.
            val listener = ActionsDialogClickListener(1, actionItems)

            val buildSelectActionDialog = BaseModel.createActionsAdapter(
                anchor.getContext(),
                actionItems
            )

            // The dialog is themed and anchored to the list item view's context.
            val newBuilder = AlertDialog.Builder(
                anchor.getContext(),
                R.style.SpacesTheme2
            )
            newBuilder.setAdapter(buildSelectActionDialog, listener)
            newBuilder.show()

        }
        2 -> {
            val model1 =
                (extra as SendLinkModel)

            // target is passed as the dialog's anchor view, along with the clicked view.
            SendLinkModel.openMailDialog(
                target as View?,
                model1,
                view
            )

        }
        3 -> {
            val welsarixModel =
                (extra as WelsarixSectionModel)
            (target as WelsarixSectionView).loadWidgets(
                welsarixModel.type
            )

        }
        4 -> {
            // A Snackbar's action: the wrapped listener runs, then the bar is dismissed (the
            // library's own action dismissal is not public; dismiss() is its public form).
            val clickWrapper = target as com.google.android.material.snackbar.Snackbar
            val listener: View.OnClickListener =
                extra as View.OnClickListener
            listener.onClick(view)
            clickWrapper.dismiss()
        }
        5 -> {
            // The callback receives the code as entered, after the keyboard has been closed.
            val onSuccess = target as (String) -> Any?
            val codeView = extra as CodeEntryView
            AppUtils.hideKeyboard(view)
            onSuccess.invoke(codeView.code)
        }
        6 -> {
            // Same flow as kind 5, but passes the last digits from a LastDigitsView.
            val onSuccess = target as (String) -> Any?
            val lastDigitsView = extra as LastDigitsView
            AppUtils.hideKeyboard(view)
            onSuccess.invoke(lastDigitsView.lastDigits)
        }
        7 -> {
            val activity = extra as MailActivity
            // Compose opens only for a contact that is not a talk, not external and not system,
            // and only while the activity has a request manager. In every other case the click
            // does nothing.
            if (!(target as ContactModel).isTalk()) {
                if (!target.isExternal()) {
                    if (!target.isSystem()) {
                        val requestManager = activity.requestManager
                        if (requestManager != null) {
                            val contactModel = target as ContactModel
                            safeNavigate(
                                requestManager,
                                R.id.action_messages_to_compose,
                                bundleOf(
                                    Pair("welsarix", true),
                                    Pair("name", contactModel.getName())
                                )
                            )
                        }
                    }
                }
            }
            return
        }
        8 -> {
            val welsarixFragment = extra as WelsarixFragment
            val annotation = (target as ButtonView)
            // The nav controller is found from the button's own view hierarchy. The messages
            // screen opens with pagination enabled, keyed by the fragment's user name.
            val requestManager = androidx.navigation.Navigation.findNavController(annotation)

            requestManager.navigate(
                R.id.messagesFragment,
                bundleOf(
                    Pair("with_pagination", true),
                    Pair("name", welsarixFragment.userName)
                ),
                null
            )
            return
        }
        else -> {
            run {
                val welsarixFragment = target as AccountLoginFragment
                val holder = extra as ContactTaskHolder

                AccountSession.getAccountHelper()
                val context = SpacesChatsApp.resolveContext(welsarixFragment.activity)

                // The login result goes to a LoginListener bound to the login fragment.
                val listener = LoginListener(welsarixFragment, 0)

                val name = holder.getUserName()
                val password = holder.getPassword()
                val afterLoginCommand = holder.getAfterLoginCommand()

                val msg = 2132017912

                // The toast is shown before the task is created, so it appears even if the login
                // later fails.
                AppUtils.showToast(msg, context)
                val task = LoginTask(
                    context, name, password,
                    afterLoginCommand, listener
                )
                // The task is marked as background, then posted to the UI thread wrapped in
                // DispatchTask2 with kind 2.
                task.background = true
                SpacesChatsApp.runOnUiThread(DispatchTask2(2, task))
                return
            }
        }
    }
    }
}
