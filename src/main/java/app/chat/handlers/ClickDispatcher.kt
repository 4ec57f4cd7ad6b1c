package app.chat.handlers

import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.attachments.AttachmentView
import app.chat.async.BlacklistLoader
import app.chat.callbacks.ClickCallback
import app.chat.format.PageItem
import app.chat.ui.AclGroupDialog
import app.chat.ui.AclGroupsFragment
import app.chat.ui.ChatComposerBase
import app.chat.ui.FriendsListAdapter
import app.chat.ui.ReplyReasonDialog
import app.chat.ui.ShareDialogFragment
import app.chat.ui.ShareResponseHandler
import app.chats.async.MailSettingsDialogFragment
import app.chats.async.SearchContactsAdapter
import app.glue.MediaViewerActivity
import app.handlers.DeepLinkRouter
import app.navigation.ChatNavigator
import app.upload.RequestParams
import app.widgets.ListItemView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.CheckBoxModel
import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel
import com.alladex.app.cyrinex.models.text.StickerModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import com.alladex.app.cyrinex.views.acl.ACLSettingsView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.files.DownloadBoxView

/**
 * Shared click listener of lists, dialogs and views: [action] picks the case, [target] and [extra]
 * are what that case acts on. Callers hand the action either second (target, action, extra) or
 * third (target, extra, action); each case casts its two objects to the types its caller passes.
 */
class ClickDispatcher : View.OnClickListener {
    val action: Int
    val target: Any?
    val extra: Any?

    constructor(target: Any?, action: Int, extra: Any?) {
        this.target = target
        this.action = action
        this.extra = extra
    }

    constructor(target: Any?, extra: Any?, action: Int) {
        this.target = target
        this.action = action
        this.extra = extra
    }

    override fun onClick(view: View) {
        when (action) {
            // AnswerFragment's remove-from-blacklist button: the author of the answered message
            // leaves the blacklist, then AnswerFragmentRunnable 1 brings back the normal buttons.
            0 -> {
                val fragment = extra as AnswerFragment
                val author = fragment.answer!!.message!!.author()
                BlacklistLoader.removeFromBlacklist(view.context, author.name!!, AnswerFragmentRunnable(fragment, 1))
            }
            // A chat message's avatar opens its author's site page.
            1 -> {
                val model = target as ChatMessageModel
                val url = model.mysiteUrl
                if (!url.isNullOrEmpty()) {
                    DeepLinkRouter.openUrlFromView(view, url)
                }
            }
            // Mail settings dialog: saves the deleting access, antispam, e-mail shield and system
            // e-mails choices, then closes the dialog.
            4 -> {
                val dialog = target as MailSettingsDialogFragment
                val params = RequestParams()
                params.add("CK", SpacesChatsApp.instance!!.sessionKey())
                params.add("access", dialog.dropDownView?.currentValue ?: dialog.settingsModel!!.access)
                params.add("antispam", if (dialog.appCompatCheckBox?.isChecked == true) 1 else 0)
                params.add("emailShield", if (dialog.appCompatCheckBox2?.isChecked == true) 1 else 0)
                params.add("systemEmails", if (dialog.appCompatCheckBox3?.isChecked == true) 1 else 0)
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "saveSettings", params)
                request.errorCallback = { _, json -> SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, com.bumptech.glide.e_2.w(json)) }
                request.execute()
                dialog.dismissAllowingStateLoss()
            }
            // The cancel button of a recipient chip in the new-message search: the chip goes and
            // the rows are rebound, so the user's row is unchecked.
            5 -> {
                val adapter = target as SearchContactsAdapter
                adapter.removeChip(extra as String)
                adapter.notifyDataSetChanged()
            }
            // A user row of the new-message search: in invite mode the row toggles its chip,
            // otherwise the mail dialog with that user opens.
            6 -> {
                val user = target as SearchUserModel
                val adapter = extra as SearchContactsAdapter
                val name = user.name!!
                if (adapter.showInviteButton) {
                    if (!adapter.removeChip(name)) {
                        adapter.addChipOrWarn(name)
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    openMailDialog(view, bundleOf("mail_dialog" to true, "standard_back" to true, "name" to name))
                }
            }
            // An e-mail row of the new-message search opens the dialog with that external address.
            7 -> {
                val email = extra as SearchEmailModel
                openMailDialog(view, bundleOf("mail_dialog" to true, "standard_back" to true, "external" to true, "name" to email.textAddr))
            }
            // A music attachment of a talk: its play button plays or pauses the track.
            8 -> {
                AttachModel.MusicAttachModel.onPlayButtonClick(extra as AttachModel.MusicAttachModel, view)
            }
            // An external video of a talk opens its page.
            9 -> {
                val model = extra as AttachModel
                val url = model.getFileURL()
                if (!url.isNullOrEmpty()) {
                    DeepLinkRouter.openUrlFromView(view, url)
                }
            }
            // A received mail message's avatar: the message becomes the reply of the composer.
            10 -> {
                val message = target as MessageModel
                val fragment = extra as MailDialogFragment
                val composer = (fragment.activity as? MailActivity)?.mailTextArea
                if (composer != null) {
                    composer.replyMessage = message
                    composer.showQuote(message.getText())
                    composer.requestInputFocus()
                }
            }
            // A sticker cell of the emoji panel goes to the panel's key listener.
            11 -> {
                val adapter = target as app.chat.format.OptionsAdapter
                (adapter.owner as ClickCallback).onStickerClick(extra as StickerModel)
            }
            // A link of a page-items strip runs its item's command.
            12 -> {
                val item = target as PageItem
                item.command?.invoke()
            }
            // The privacy button of an inline ACL block folds its group list in or out.
            13 -> {
                val settingsView = target as ACLSettingsView
                settingsView.toggleGroups(extra as ButtonView)
            }
            // The privacy button in fragment mode opens the group list screen; the group picked
            // there becomes the view's group.
            14 -> {
                val settingsView = target as ACLSettingsView
                val model = extra as ACLSettingsModel
                val activity = view.context as? FragmentActivity ?: return
                val groups = ArrayList(model.virtualGroups?.virtualGroups ?: emptyList())
                val fragment = AclGroupsFragment()
                fragment.arguments = bundleOf("checkboxes" to groups, "acl" to settingsView.selectedGroup)
                fragment.callback = { group -> if (group != null) settingsView.resetToGroup(group) }
                activity.supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .commit()
            }
            // An item of a toggle group becomes the group's value and the only selected button.
            15 -> {
                val group = target as ListItemView
                val item = extra as CheckBoxModel
                group.value = item.value
                val row = view.parent as ViewGroup
                for (i in 0 until row.childCount) {
                    row.getChildAt(i).isSelected = row.getChildAt(i) === view
                }
            }
            // The send button of the report dialog: the checked reason and the comment are sent as
            // a complaint about the object, then the dialog closes.
            19 -> {
                val dialog = target as ReplyReasonDialog
                val reason = dialog.reasonGroup?.checkedRadioButtonId ?: -1
                if (reason == -1) {
                    return
                }
                // The callers' sends take the reasons alone; the comment goes along with the send made now.
                app.complaints.ComplaintSender.comment = dialog.inputText?.text?.toString() ?: ""
                val onChosen = dialog.onChosen
                if (onChosen != null) onChosen(arrayListOf(reason.toString()))
                else app.complaints.ComplaintSender.send(dialog.type, dialog.targetId, arrayListOf(reason.toString()), dialog.listParams, null)
                app.complaints.ComplaintSender.comment = null
                dialog.dismiss()
            }
            // The cancel button of a friend chip drops that friend from the selection.
            20 -> {
                val adapter = target as FriendsListAdapter
                adapter.toggleUser(extra as String)
            }
            // The access button of a biography block opens the privacy dialog for its object.
            21 -> {
                val model = target as ACLEditorModel
                val activity = view.context as? FragmentActivity ?: return
                val dialog = AclGroupDialog()
                dialog.objectType = model.objectType
                dialog.objectId = model.objectId
                dialog.groups = model.virtualGroups
                dialog.selectedGroup = model.currentGroup
                dialog.resultCallback = {
                    // The new group shows on the button once the server took it.
                    val type = dialog.optionsLayout.currentType
                    model.currentGroup = model.virtualGroups.firstOrNull { it.type == type } ?: model.currentGroup
                    model.currentGroup?.let { (extra as ButtonView).setIcon(it.getIconDrawable()) }
                }
                dialog.show(activity.supportFragmentManager, "acl")
            }
            // The send button of the share dialog shares the object with the message typed.
            22 -> {
                val dialog = target as ShareDialogFragment
                val args = dialog.requireArguments()
                val type = args.getInt("type", -1)
                val id = args.getInt("id", -1)
                val params = RequestParams()
                params.add("CK", SpacesChatsApp.instance!!.sessionKey())
                params.add("Ot", type)
                params.add("Oid", id)
                params.add("message", dialog.messageInput.text.toString())
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/share"), "send", params)
                request.errorCallback = ShareResponseHandler(id, type, dialog.activity)
                request.execute()
                dialog.dismissAllowingStateLoss()
            }
            // The attach button of a composer opens the attach menu; the composer handles the item.
            23 -> {
                val composer = target as ChatComposerBase
                val menu = PopupMenu(view.context, extra as View)
                menu.inflate(R.menu.menu_attach)
                menu.setOnMenuItemClickListener { composer.onMenuItemClick(it) }
                menu.show()
            }
            // A download link of a download box: the primary button (24) and each extra button
            // (25) open the link, or say why it is disabled.
            24, 25 -> {
                val link = extra as LinkModel
                if (link.isDisabled) {
                    SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, link.disableReason)
                } else if (!link.uRL.isNullOrEmpty()) {
                    DeepLinkRouter.openUrlFromView(view, link.uRL!!)
                }
            }
            // A file attachment row opens the file.
            26 -> {
                val model = target as AttachModel
                val url = model.getFileURL()
                if (!url.isNullOrEmpty()) {
                    // The file's page loads into the app's file screen (ActionResultCallback 1 hands
                    // it to FileAction), as the page's reload after the adult check does.
                    val context = com.alladex.app.cyrinex.SpacesChatsApp.resolveContext(view.context)
                    val onPage = app.attach.ActionResultCallback(context, 1) as Any as Function1<*, *>
                    app.requests.ItemRequests.load(model.outerId, onPage, null, context, url)
                }
            }
            // The delete button of an attachment thumb takes the attachment out of its container
            // (through the model, whose remove listener the container set as it took the view).
            27 -> {
                val thumb = extra as AttachmentView
                (target as AttachModel).removeEditView(thumb)
            }
            // The uploader label of a thumb in upload: the caller names it a delete callback too,
            // so the thumb's attachment leaves its container.
            28 -> {
                val thumb = extra as AttachmentView
                val model = thumb.model ?: return
                model.removeEditView(thumb)
            }
            // The action button of a page title runs the action handed to setTitleWithIcon.
            29 -> {
                (extra as Function0<*>?)?.invoke()
            }
        }
    }

    // Opens the mail dialog screen of the host activity with the given arguments.
    private fun openMailDialog(view: View, args: android.os.Bundle) {
        val activity = SpacesChatsApp.resolveContext(view.context) as? MediaViewerActivity ?: return
        ChatNavigator.call(activity.requestManager, R.id.message_to_user_nav, args)
    }
}
