/*
 * Routes one View.OnClickListener to an action chosen by kind, 0 to 28 plus a fallback, and casts
 * target to the type that action expects, so a kind paired with the wrong target throws
 * ClassCastException on click. The actions dismiss dialogs after handing back their input, toggle
 * expandable or switch-like views, open URLs through DeepLinkRouter, or build RequestParams headed
 * by the session key and send them to the api/chat path. No state is kept between clicks:
 * everything is read from target or the SpacesChatsApp instance at the moment of the click.
 */
package app.chat.handlers

import android.content.ContentResolver
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.setFragmentResult
import app.attach.AppUtils
import app.attach.ListenerRegistry as EventRouter
import app.attach.SessionManager
import app.chat.async.ActionResponseHandler
import app.chat.async.ChatApi
import app.attachments.AttachmentView
import app.chat.format.CitySelectorView
import app.chat.format.FilePreviewView
import app.chat.format.PreviewUpdateTask
import app.chat.moderation.BanFormView
import app.chat.moderation.SelectorOption
import app.chat.ui.ColorPickerDialog
import app.chat.ui.ReplyReasonDialog
import app.chat.ui.SyncContactsFragment
import app.chat.ui.UrlDialogFragment
import app.chat.ui.UrlInputDialog
import app.chats.async.DialogActionListener
import app.chats.async.MailSettingsDialogFragment
import app.friends.UserInputDialogFragment
import app.glue.MediaViewerActivity
import app.handlers.DeepLinkRouter
import app.links.LinkOpener
import app.responses.JsonResponseRouter
import app.responses.ResponseHandler
import app.cyrinex.functions.DismissCallback
import app.cyrinex.functions.SpacesChatsLambda
import app.upload.RequestParams
import app.utils.ChatHelpers
import app.widgets.RadioGroupView as RadioGroupHolder
import attachments.UpdateAttachmentsTask
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.BlockInfoModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.DownloadBoxModel
import com.alladex.app.cyrinex.models.files.FileInlineModel
import com.alladex.app.cyrinex.models.remark.RemarkInfoModel
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.views.base.DatePicker
import com.alladex.app.cyrinex.views.base.DropDownView
import com.alladex.app.cyrinex.views.base.RightRadioButton
import com.alladex.app.cyrinex.views.base.SwitchView
import com.alladex.app.cyrinex.views.files.DownloadBoxView
import androidx.navigation.fragment.NavHostFragment

// Shared click handler: [kind] selects the action, [target] is the object it acts on.
class ViewClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    /**
     * The clicked view is used only by some kinds, for its context or as the source passed to
     * picker and URL handlers; most kinds act on target alone.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as AnswerFragment
                val activity = fragment.activity
                // Only a fragment hosted in MediaViewerActivity does anything; in any other host
                // this kind ends with no effect.
                if (activity is MediaViewerActivity) {
                    // The answer and its message are force-unwrapped, so a click before the answer
                    // is loaded throws NullPointerException.
                    val liveAnswer = fragment.answer!!
                    val msg = liveAnswer.message!!
                    ChatHelpers.blockUser(activity, 20, msg.outerId, msg.author())
                    return
                }
            }
            // onConfirm runs before the dialog is dismissed, so the callback still sees it as it was.
            1 -> {
                val dialog = target as MessageDialogFragment
                // A null onConfirm leaves only the dismissal.
                val action = dialog.onConfirm
                action?.invoke()
                dialog.dismiss()
            }
            // Navigates to menuFragment with no arguments and no navigation options.
            2 -> { val frag = target as ChatRoomsFragment; NavHostFragment.findNavController(frag).navigate(R.id.menuFragment, null, null) }
            3 -> { val dialog = target as ContactUpdateTask; dialog.dismiss() }
            4 -> {
                val dialog = target as UserInfoDialogFragment
                // A missing input view counts as empty text, and empty text makes this kind do
                // nothing and leaves the dialog open.
                val raw = dialog.inputView?.text?.toString() ?: ""
                if (!TextUtils.isEmpty(raw)) {
                    // Both handlers receive the dialog; below they are wrapped in
                    // JsonResponseRouter and ResponseHandler, which the request calls on success
                    // and on error.
                    val onSuccess = DismissCallback(5, dialog)
                    val onError = SpacesChatsLambda(4, dialog)
                    val params = RequestParams()
                    // The session key is read at click time, and a null app instance throws here
                    // before any request is sent.
                    params.add("CK", SpacesChatsApp.instance!!.sessionKey)
                    params.add("partner", raw)
                    // The partner value is the raw text as typed, sent to the api/chat path under
                    // the zagsReg name.
                    val apiCall = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/chat"), "zagsReg", params)
                    apiCall.successCallback = JsonResponseRouter(onSuccess, 1)
                    apiCall.errorCallback = ResponseHandler(1, onError)
                    apiCall.execute()
                    return
                }
            }
            5 -> {
                val context = view.context
                // Shows a confirmation whose positive button runs DialogActionListener(0) and
                // whose negative button only closes it; target is not read by this kind.
                AlertDialog.Builder(context, 2132083450)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(2132017561)
                    .setMessage(2132018198)
                    .setPositiveButton(2132018456, DialogActionListener(0))
                    .setNegativeButton(2132018082, null)
                    .show()
            }
            6 -> { val dialog = target as MailSettingsDialogFragment; dialog.dismiss() }
            7 -> {
                val fragment = target as NewMessageFragment
                // If searchInput is null, text.toString() on the null yields the string "null",
                // and that string is stored as query.
                val query = fragment.searchInput?.text.toString()
                fragment.searchInput?.clearFocus()
                fragment.query = query
                AppUtils.hideKeyboard(fragment.searchInput)
            }
            8 -> {
                val dialog = target as UserInputDialogFragment
                // The offer text goes through the same null-to-"null" conversion, and the dialog
                // is dismissed as soon as offerFriend returns.
                ChatApi.offerFriend(dialog.userId, dialog.inputField?.text.toString())
                dialog.dismiss()
            }
            // target must be a one-argument function; the cast checks only that, not its parameter
            // type.
            9 -> { val click = target as (View) -> Unit; click.invoke(view) }
            // Opens the unblock URL with no source view; unblockUrl must be non-null.
            10 -> { val model = target as BlockInfoModel; DeepLinkRouter.openUrlFromView(null, model.unblockUrl!!) }
            11 -> {
                // This local view shadows the click parameter; searchInput must be non-null before
                // focus is cleared and the keyboard hidden.
                val view = target as CitySelectorView
                val query = view.searchInput?.text.toString()
                view.searchInput!!.clearFocus()
                AppUtils.hideKeyboard(view.searchInput)
            }
            12 -> {
                val preview = target as FilePreviewView
                // Before loading, a click only marks the preview as awaiting load, and only when
                // its model has apiParams; a MediaViewerActivity context also shows loading with
                // an empty message.
                if (!preview.loaded) {
                    if (preview.model!!.apiParams != null) {
                        val activity = preview.context
                        if (activity is MediaViewerActivity) {
                            activity.showLoading("")
                        }
                        preview.awaitingLoad = true
                    }
                } else {
                    // Once loaded, the update task is posted to the main thread only if pictures
                    // is non-empty; pictures must be non-null.
                    if (!preview.pictures!!.isEmpty()) SpacesChatsApp.postToMainThread(PreviewUpdateTask(preview, 1))
                }
            }
            13 -> { val picker = target as DatePicker; picker.onPickerClicked(view) }
            14 -> {
                val dropdown = target as DropDownView
                // Toggles between expanded and collapsed and keeps the expanded flag in step with
                // the container's visibility.
                var visible = dropdown.expanded
                val container = dropdown.optionsContainer
                if (visible) { container.visibility = View.GONE; dropdown.expanded = false }
                else { container.visibility = View.VISIBLE; dropdown.expanded = true }
            }
            15 -> {
                val btn = target as RightRadioButton
                val checkbox = btn.checkBox
                // The new state is the inverse of the checkbox, and the listener then gets the
                // state read back after setChecked.
                btn.setChecked(!checkbox.isChecked)
                val click = btn.onClick
                click?.invoke(btn, checkbox.isChecked)
            }
            16 -> {
                val view = target as SwitchView
                // The track background must be a TransitionDrawable; switching on plays its
                // transition forward over 300 ms, switching off reverses it, and the label changes
                // to the matching text.
                val track = view.trackContainer.background as TransitionDrawable
                val isOn = view.isOn
                val label = view.labelView
                if (isOn) { track.reverseTransition(300); label.text = view.offText }
                else { track.startTransition(300); label.text = view.onText }
                // isOn flips only after the animation and label are set, so the branch above tests
                // the old state.
                view.isOn = !view.isOn
                val val1 = view.isOn
                val callback = view.switchListener
                // The listener gets the view id and 1 for on or 0 for off: a switch turned from
                // off to on calls it with (id, 1).
                callback?.invoke(view.id, if (val1) 1 else 0)
            }
            17 -> {
                val form = target as BanFormView
                val ctx = view.context
                val rid = form.roomId
                val uid = form.userId
                val oid = form.msgId
                val spinner = form.timeSpinner
                // The selected spinner item must be a SelectorOption, whose value becomes the ban
                // time.
                val time = spinner.selectedItem as SelectorOption
                val children = form.reasonsContainer
                // An empty reasons container throws IndexOutOfBoundsException with a list-style
                // message, so no request is sent.
                val child = children.getChildAt(0)
                    ?: throw IndexOutOfBoundsException("Index: 0, Size: ${children.childCount}")
                // The reason index comes from the first child only when it is a RadioGroupHolder;
                // any other first child sends reason 0.
                val idx = if (child is RadioGroupHolder) child.currentValue else 0
                val banTime = time.value
                val comment = form.commentField.text.toString()
                // Each block flag is the checked state of its button's checkbox at click time.
                val block1 = form.fileBlockButton.checkBox.isChecked
                val block2 = form.commBlockButton.checkBox.isChecked
                val params = RequestParams()
                params.add("CK", SpacesChatsApp.instance!!.sessionKey)
                params.add("Rid", rid)
                params.add("Ban", uid)
                params.add("Banned_msg", oid)
                params.add("Time", banTime)
                params.add("Ban_reason", idx)
                params.add("ban_comment", comment)
                params.add("File_block", block1)
                params.add("Comm_bl", block2)
                val apiCall = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/chat"), "banUser", params)
                // Only a success callback is set, and it gets the ban time, the user id and the
                // context to handle the reply.
                apiCall.successCallback = ActionResponseHandler(banTime, uid, ctx)
                apiCall.execute()
            }
            18 -> {
                val holder = target as ChatMessageModel
                val event = EventRouter.instance
                val args = arrayOf(holder.roomId, holder.userId, holder.name, holder.outerId)
                // Event 46 carries room id, user id, name and outer id in this order, and
                // listeners must read the arguments in the same order.
                event.dispatch(46, *args)
            }
            // colorPicker must be set; the result is posted under "chooseColor" with the type and
            // a hex colour before the dialog is dismissed.
            19 -> { val d = target as ColorPickerDialog; val fm = d.parentFragmentManager; val bundle = Bundle(); bundle.putInt("type", d.dialogType); bundle.putString("color", ColorPickerDialog.toHexColor(d.colorPicker!!.color)); fm.setFragmentResult("chooseColor", bundle); d.dismiss() }
            20 -> { val dialog = target as ReplyReasonDialog; dialog.dismiss() }
            21 -> {
                val fragment = target as FriendsFragment
                val query = fragment.searchView?.text.toString()
                fragment.searchView?.clearFocus()
                fragment.query = query
                // Unlike the search in kind 7, this one also clears the adapter's models, passing
                // true, before hiding the keyboard.
                fragment.listAdapter?.clearModels(true)
                AppUtils.hideKeyboard(fragment.searchView)
            }
            22 -> {
                val dialog = target as UrlInputDialog
                // A missing field still sends a result, with an empty url, before the dialog is dismissed.
                val raw = dialog.urlField?.text?.toString() ?: ""
                val args = Bundle()
                args.putString("url", raw)
                dialog.setFragmentResult("URL load", args)
                dialog.dismiss()
            }
            // Opens the dialog's url in its host activity, then dismisses the dialog.
            23 -> { val dialog = target as UrlDialogFragment; LinkOpener.open(dialog.activity, dialog.url); dialog.dismiss() }
            // Both deleteLink and its url must be non-null; the clicked view goes along as the
            // source.
            24 -> { val model = target as RemarkInfoModel; DeepLinkRouter.openUrlFromView(view, model.deleteLink!!.url!!) }
            25 -> {
                val fragment = target as SyncContactsFragment
                val user = SpacesChatsApp.instance!!.sessionUser
                // The session user is marked synchronized before the reload; a null user skips
                // only this step.
                user?.isSynchronized = true
                val ctrl = fragment.syncTask
                // Models are cleared with false, then syncTask is read again and reloaded; each
                // step is skipped if syncTask or its adapter is null.
                ctrl?.adapter?.clearModels(false)
                val ctrl2 = fragment.syncTask
                ctrl2?.reload()
                // Requests a contacts sync for the session account with empty extras, whether or
                // not the reload ran.
                ContentResolver.requestSync(SessionManager.getAccountHelper().account, "com.android.contacts", Bundle())
            }
            26 -> { val model = target as DownloadBoxModel; DeepLinkRouter.openUrlFromView(view, model.openURL!!) }
            27 -> {
                val box = target as DownloadBoxView
                // unusedFlag holds the expanded state here: collapsed shows arrow_2r with the
                // links hidden, and expanded shows arrow_1r with them visible.
                val isExpanded = box.unusedFlag
                val linksContainer = box.linksContainer
                val linkBtn = box.secondaryLinkButton
                if (isExpanded) { linkBtn.setIcon(R.drawable.arrow_2r); linksContainer.visibility = View.GONE; box.unusedFlag = false }
                else { linkBtn.setIcon(R.drawable.arrow_1r); linksContainer.visibility = View.VISIBLE; box.unusedFlag = true }
            }
            // A null or empty url makes the click do nothing.
            28 -> { val model = target as FileInlineModel; if (!TextUtils.isEmpty(model.url)) DeepLinkRouter.openUrlFromView(view, model.url!!) }
            else -> {
                // Any kind outside 0 to 28 lands here, so target must be an AttachmentView.
                val view = target as AttachmentView
                val container = view.container.get()
                // container.get() can return null, and then nothing is posted.
                if (container != null) SpacesChatsApp.postToMainThread(UpdateAttachmentsTask(container, 1))
            }
        }
    }
}
