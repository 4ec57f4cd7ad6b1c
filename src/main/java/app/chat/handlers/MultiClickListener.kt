/*
 * Handles clicks for several unrelated screens through one listener whose integer kind picks the
 * branch, and that branch decides how the three captured objects are cast. Kinds 0 and 4 build
 * parameter sets that carry the app session key, attach handlers and execute a request. Kind 1
 * rebuilds the chosen-group chip in a contact search and restarts its loader. Kinds 2 and 3 open
 * picture or video viewers, kind 5 shows a link message, kind 6 forwards the click, and any other
 * kind opens a message's site address.
 */
package app.chat.handlers

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.ApiResponseCallback
import app.chat.async.BaseSyncController
import app.chat.async.ContactResponseHandler2 as ContactResponseHandler
import app.chat.async.SearchRequest
import app.chat.async.UserGroupsLoader
import app.chat.format.ContactPresenterHost
import app.chat.moderation.MessageMenuView
import app.chats.async.ListItemClickListener
import app.chats.async.SearchContactsAdapter
import android.widget.FrameLayout as ChipLayout
import app.glue.MediaViewerActivity
import app.handlers.DeepLinkRouter
import app.mail.dialog.MailAttachesAdapter
import app.mail.dialog.PictureCollector
import app.mail.dialog.VideoCollector
import app.responses.ResponseHandler
import app.cyrinex.functions.DismissCallback
import app.cyrinex.functions.SpacesChatsLambda
import app.upload.RequestParams
import app.attach.AppUtils
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.search_contacts.SearchGroupModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailAttachesFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import com.alladex.app.cyrinex.views.base.ButtonView
import androidx.appcompat.app.AlertDialog

/** Shared click listener; [kind] selects which captured objects are used and how. */
class MultiClickListener(val owner: Any?,
                         val subject: Any?,
                         val extra: Any?,
                         val kind: Int) : View.OnClickListener {

    /**
     * The tapped view is read only by the default branch; the others work from the captured
     * fields. If the objects passed to the constructor don't match the types that kind expects,
     * the casts throw ClassCastException.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Kind 0 invites the users selected in the controller to its room. The button
                // supplies the context and extra is the anchor given to the failure lambda.
                val controller = subject as InviteFriendsController
                val button = owner as ButtonView
                val context = button.context
                val roomId = controller.roomId
                // The selected map's key set is sent as the names and is also handed to the
                // success callback.
                val usersNames = controller.selectedUsers.keys
                val onInvited = DismissCallback(4, controller)
                val anchor = extra as View
                val onFailed = SpacesChatsLambda(3, anchor)
                val params = RequestParams()
                // The !! throws if the app instance is not set. Kind 4 sends the session key under
                // the same "CK" name.
                params.put("CK", SpacesChatsApp.instance!!.sessionKey())
                params.put("Rid", roomId)
                params.put("frIends", usersNames)
                val request = e_2.L(e_2.t("api/chat"), "invite", params)
                // Both handlers are assigned before execute is called.
                request.onSuccess = ApiResponseCallback(usersNames, context, onInvited, 4)
                request.onError = ResponseHandler(16, onFailed)
                request.execute()
            }
            // Kind 1 runs when a group is picked in contact search. It shows the contacts layout,
            // sets the page size, shows the group as a chip, optionally adds write and invite
            // buttons, then replaces the fragment's loader.
            1 -> {
                val item = owner as SearchContactsAdapter
                val fragment = subject as NewMessageFragment
                val group = extra as SearchGroupModel
                item.setVisible(item.contactsLayout)
                // With the invite button the page size is 4. Otherwise it is 2, and buttonLayout
                // is shown only when listType is 1.
                if (item.showInviteButton) {
                    fragment.pageSize = 4
                } else {
                    fragment.pageSize = 2
                    if (fragment.listType == 1) {
                        item.setVisible(item.buttonLayout)
                    }
                }
                val activity = fragment.requireActivity()
                // Both the icon and the name must be non-null, or !! throws here before any chip
                // is built.
                val icon = group.icon!!
                val name = group.getName()!!
                val chipView = ChipLayout(activity)
                // With attachToRoot true, the inflated layout becomes a child of chipView, so the
                // findViewById calls below search inside it.
                LayoutInflater.from(activity).inflate(2131558558, chipView, true)
                val nameView = chipView.findViewById<TextView>(2131363044)
                val iconView = chipView.findViewById<AppCompatImageView>(2131362426)
                iconView.setImageDrawable(icon)
                iconView.visibility = View.VISIBLE
                nameView.text = name
                // retryLayout is created on the first click and only cleared on later ones, so it
                // holds one chip at a time. It is passed to attachLayout on every click.
                if (item.retryLayout == null) {
                    item.retryLayout = ContactPresenterHost(AppUtils.resolveContext(fragment.activity))
                } else {
                    item.retryLayout!!.removeAllViews()
                }
                item.retryLayout!!.addView(chipView)
                item.attachLayout(item.retryLayout)
                if (item.showInviteButton) {
                    // Unlike retryLayout, a new chipLayoutHolder is built on every click that
                    // shows the invite button.
                    item.chipLayoutHolder = ContactPresenterHost(AppUtils.resolveContext(fragment.activity))
                    val btnWrite = ButtonView(AppUtils.resolveContext(fragment.activity), 2131231094, AppUtils.getString(2132017297), 0)
                    btnWrite.applyIconTint(2131100619, false)
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. With weight 1 on both buttons,
                    // the horizontal holder (orientation 0) splits its width equally between them.
                    btnWrite.layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                        weight = 1f
                    }
                    btnWrite.background = AppUtils.getDrawable(2131230894)
                    val btnInvite = ButtonView(AppUtils.resolveContext(fragment.activity), 2131231077, AppUtils.getString(2132017579), 0)
                    btnInvite.applyIconTint(2131100619, false)
                    btnInvite.layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                        weight = 1f
                    }
                    val holder = LinearLayout(fragment.activity)
                    holder.orientation = 0
                    holder.addView(btnWrite)
                    holder.addView(btnInvite)
                    item.chipLayoutHolder!!.addView(holder)
                    item.attachLayout(item.chipLayoutHolder)
                    btnWrite.setOnClickListener(ListItemClickListener(item, 0))
                    btnInvite.setOnClickListener(ListItemClickListener(item, 1))
                }
                // The previous loader, if any, is cancelled through cancelPendingWork(true) before
                // the new one starts.
                val previousLoader = fragment.loader
                if (previousLoader != null) {
                    previousLoader.cancelPendingWork(true)
                }
                item.setLoading(true)
                val exactMatch = fragment.chooseTalk
                // The request takes a page size of 1, the group id as total, the group name as
                // cursor and chooseTalk as caseSensitive. finished is set only when the invite
                // button is shown.
                val params = SearchRequest().also {
                    it.pageSize = 1
                    it.total = group.id
                    it.cursor = group.getName()
                    it.caseSensitive = exactMatch
                    if (item.showInviteButton) {
                        it.finished = true
                    }
                }
                val loader = UserGroupsLoader(fragment.adapter!!, params)
                BaseSyncController.resetAndLoad(loader)
                // Storing the loader lets the next click in this branch cancel it.
                fragment.loader = loader
            }
            // Kind 2 gathers every picture model in the adapter and opens the viewer at the tapped
            // picture.
            2 -> {
                val item = owner as MailAttachesAdapter
                val fragment = subject as MailAttachesFragment
                val attachModel = extra as AttachModel.PictureAttachModel
                val pictures = ArrayList<PictureModel>()
                item.forEachModel(PictureCollector(pictures))
                val act = fragment.activity
                val viewer = if (act is MediaViewerActivity) act else null
                // Because of the safe call, the arguments are evaluated only when the activity is
                // a MediaViewerActivity. So picture!! is checked only in that case, and otherwise
                // the click does nothing.
                viewer?.showPicture(pictures, attachModel.picture!!, 19)
            }
            // Kind 3 works like kind 2 for videos, but first checks that the fragment is attached
            // to an activity.
            3 -> {
                val fragment = owner as MailAttachesFragment
                val adapter = subject as MailAttachesAdapter
                val attachModel = extra as AttachModel.VideoAttachModel
                if (fragment.activity != null) {
                    val videos = ArrayList<VideoModel>()
                    // The counter is filled by VideoCollector, but its value is not read in this
                    // branch.
                    val counter = kotlin.jvm.internal.Ref.IntRef()
                    adapter.forEachModel(VideoCollector(counter, videos))
                    val act = fragment.activity
                    val viewer = if (act is MediaViewerActivity) act else null
                    viewer?.showVideoViewer(videos, attachModel.video!!, false, 60)
                }
            }
            // Kind 4 sends the edit text's content as the new description of the fragment's talk.
            // subject supplies only the context.
            4 -> {
                val editText = owner as EditTextWithClearFocus
                val fragment = extra as TalkControlFragment
                if (editText.text != null) {
                    val ctx = (subject as ImageView).context
                    val contact = fragment.contact!!
                    // contact!! throws when the fragment has no contact. The text is copied to a
                    // String before it is sent.
                    val descr = editText.text.toString()
                    val onRenamed = SpacesChatsLambda(7, editText)
                    val params = RequestParams()
                    params.put("CK", SpacesChatsApp.instance!!.sessionKey())
                    params.put("Talk", contact.talkId)
                    params.put("descr", descr)
                    val request = e_2.L(e_2.t("api/mail"), "talkNameEdit", params)
                    // Only a success handler is set here; kind 0 also sets an error handler.
                    request.onSuccess = ContactResponseHandler(ctx, onRenamed, 4)
                    request.execute()
                }
            }
            // Kind 5 shows a message with a link, but only when the button's context is a
            // MediaViewerActivity.
            5 -> {
                val btn = owner as ButtonView
                val html = subject as String
                val page = extra as String
                val hostActivity = btn.context
                val viewer = if (hostActivity is MediaViewerActivity) hostActivity else null
                // Html.fromHtml with flag 0 (legacy mode) followed by toString strips the markup
                // and passes plain text, with page passed alongside it.
                viewer?.showMessageWithLink(0, Html.fromHtml(html, 0).toString(), page)
            }
            // Kind 6 calls dismissPending on the button first, then forwards the click to the
            // wrapped listener with extra as the view, which may be null.
            6 -> {
                (owner as ButtonView).dismissPending()
                (subject as View.OnClickListener).onClick(extra as View?)
            }
            else -> {
                // This branch covers every kind outside 0–6. It disables the user link, opens the
                // message's site address and then closes the dialog.
                val item = owner as MessageMenuView
                val model = subject as ChatMessageModel
                val dialog = extra as AlertDialog
                item.userLink.isEnabled = false
                // If mysiteUrl is null, !! throws here, so the dialog stays open while the link
                // remains disabled.
                DeepLinkRouter.openUrlFromView(view, model.mysiteUrl!!)
                dialog.dismiss()
            }
        }
    }
}
