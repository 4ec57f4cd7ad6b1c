/*
 * Runs one UI step on TalkControlFragment, picked by what. The LATER variants do no work
 * themselves but post a fresh updater for the matching step, which pushes it to a later
 * main-thread pass. The members and general steps read the fragment's talkInfo and contact, so
 * both must be set before those are posted. The general step, used for WHAT_UI_GENERAL and any
 * unknown code, redraws the header, switches and member list together.
 */
package app.mail.dialog

import android.text.TextUtils
import android.view.View
import androidx.core.text.HtmlCompat as HtmlUtils
import app.attach.AppUtils as DisplayUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import app.contacts.MemberView as TalkMemberView
import androidx.navigation.fragment.NavHostFragment

class TalkViewUpdater(
    val f: TalkControlFragment,
    val what: Int
) : Runnable {

    override fun run() {
        when (what) {
            WHAT_SUBTITLE -> {
                (f.hostActivity as? MailActivity)?.listener?.updateSubtitle()
            }
            WHAT_LATER_SUBTITLE -> {
                SpacesChatsApp.postToMainThread(TalkViewUpdater(f, WHAT_SUBTITLE))
            }
            WHAT_MEMBERS_SCROLLING -> {
                // Scrolls so the bottom edge of bottomView sits at the top of the viewport; with
                // no bottomView it scrolls to the top.
                f.scrollView?.scrollTo(0, f.bottomView?.bottom ?: 0)
            }
            WHAT_IMAGE_LOADER -> {
                NavHostFragment.findNavController(f).popBackStack()
            }
            WHAT_LATER_MEMBERS_SCROLLING -> {
                SpacesChatsApp.postToMainThread(TalkViewUpdater(f, WHAT_MEMBERS_SCROLLING))
            }
            WHAT_RETURN_TO_LIST -> {
                (f.hostActivity as? MailActivity)?.returnToList()
            }
            WHAT_MEMBERS -> {
                // Clearing first keeps the header from being added while it still has a parent,
                // which Android rejects with an exception. It also keeps members from duplicating
                // on repeated runs.
                f.membersContainer?.removeAllViews()
                f.membersContainer?.addView(f.membersHeader)
                f.talkInfo!!.members!!.forEach {
                    // Each member is tagged with the contact's outerId before its view is built,
                    // and the fragment listens to each view's state.
                    it.contactId = f.contact!!.outerId
                    val v = it.display(f.requireContext()) as TalkMemberView
                    v.setStateListener(f)
                    f.membersContainer?.addView(v)
                }
                if (f.talkInfo!!.allMembersText?.isNotEmpty() == true) {
                    val button = ButtonView(SpacesChatsApp.resolveContext(f.hostActivity), null, f.talkInfo!!.allMembersText!!, true)
                    button.showLeadingView()
                    button.applyIconTint(R.color.title, false)
                    // This all-members button uses TalkControlMenuListener with code 4, while the
                    // general step below attaches TalkControlButtonListener with code 5.
                    button.setOnClickListener(TalkControlMenuListener(f, 4))
                    f.membersContainer?.addView(button)
                }
            }
            WHAT_LATER_MEMBERS_SUBTITLE -> {
                SpacesChatsApp.postToMainThread(TalkViewUpdater(f, WHAT_MEMBERS_SUBTITLE))
            }
            WHAT_MEMBERS_SUBTITLE -> {
                (f.hostActivity as? MailActivity)?.listener?.updateSubtitle()
            }
            else -> {
                // Only the creator sees the creator block with name and avatar; for others the
                // block is hidden and those views are left untouched.
                if (f.talkInfo!!.isCreator()) {
                    f.nameView?.setText(HtmlUtils.fromHtml(f.contact!!.name!!, 0))
                    if (f.talkInfo!!.noAvatar()) f.avatarPlaceholder?.visibility = View.GONE
                    if(f.talkInfo!!.avatar!=null){
                        // The image view is sized from the avatar's width and height through
                        // dpToPx before the image load starts.
                        f.avatarImage?.width = DisplayUtils.dpToPx(f.talkInfo!!.avatar!!.width)
                        f.avatarImage?.height = DisplayUtils.dpToPx(f.talkInfo!!.avatar!!.height)
                        SpacesChatsApp.loadPlaceholderImage(f.talkInfo!!.avatar!!.url!!, f.avatarImage)
                    }
                    f.creatorBlock?.visibility = View.VISIBLE
                } else {
                    f.creatorBlock?.visibility = View.GONE
                }
                f.attachesButton?.setCount(f.talkInfo!!.attachesCnt)
                f.notifySwitch?.setState(f.talkInfo!!.isNotify())
                // Same rebuild as the WHAT_MEMBERS step, repeated here so one general pass
                // refreshes the member list as well.
                f.membersContainer?.removeAllViews()
                f.membersContainer?.addView(f.membersHeader)
                f.talkInfo!!.members!!.forEach {
                    it.contactId = f.contact!!.outerId
                    val v = it.display(f.requireContext()) as TalkMemberView
                    v.setStateListener(f)
                    f.membersContainer?.addView(v)
                }
                if (!TextUtils.isEmpty(f.talkInfo!!.allMembersText)) {
                    val button = ButtonView(SpacesChatsApp.resolveContext(f.hostActivity), null, f.talkInfo!!.allMembersText!!, true)
                    button.showLeadingView()
                    button.applyIconTint(R.color.title, false)
                    button.setOnClickListener(TalkControlButtonListener(button, f, 5))
                    f.membersContainer?.addView(button)
                }
            }
        }
    }

    companion object {
        const val WHAT_SUBTITLE = 0
        const val WHAT_LATER_SUBTITLE = 1
        const val WHAT_MEMBERS_SCROLLING = 2
        const val WHAT_IMAGE_LOADER = 3
        const val WHAT_LATER_MEMBERS_SCROLLING = 4
        const val WHAT_RETURN_TO_LIST = 5
        const val WHAT_MEMBERS = 6
        const val WHAT_LATER_MEMBERS_SUBTITLE = 7
        const val WHAT_MEMBERS_SUBTITLE = 8
        const val WHAT_UI_GENERAL = 9
    }
}
