/*
 * Pages a talk's members into a list of MemberViews and handles the member actions those views
 * report. Paging turns on after the first load-state update; from then on, reaching the end shows
 * the footer and asks the fragment for more. A removal refreshes the contact's subtitle through
 * TalkMembersTask. A failed action or a deletion posts a TalkMemberActionTask to the main thread,
 * which upserts or removes the model.
 */
package app.mail.dialog

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.callbacks.PagedRecyclerAdapter
import app.contacts.MemberStateListener
import app.contacts.MemberView
import app.recycler.BaseViewHolder
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkMembersFragment

class TalkMembersAdapter(
        val fragment: TalkMembersFragment,
        val context: Context
) : PagedRecyclerAdapter(
        TalkMemberModel::class.java, false
), MemberStateListener {

    var loaded: Boolean = false

    // Set while a swipe refresh reloads the members; the next load state update ends it.
    var refreshing: Boolean = false

    override fun getDataItemType(i: Int): Int {
        // Every row shares type 10, and createItemViewHolder ignores the type.
        return 10
    }

    override fun isPagingEnabled(): Boolean {
        return loaded
    }

    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.loadMore()
    }

    override fun updateLoadState(state: Boolean, async: Boolean) {
        super.updateLoadState(state, async)
        loaded = true
        // Any load-state update both enables paging and ends a refresh.
        refreshing = false
        if (this.fragment.refreshLayoutRef.get() != null) {
            if (this.fragment.refreshLayoutRef.get()!!.isRefreshing()) {
                this.fragment.refreshLayoutRef.get()!!.setRefreshing(false)
            }
        }
    }

    override fun bindItem(viewHolder: BaseViewHolder, i: Int) {
        val holder: TalkMemberViewHolder = viewHolder as TalkMemberViewHolder
        holder.model = getModel(i) as TalkMemberModel?
        holder.model!!.contactId = fragment.contact!!.outerId
        val view: MemberView = holder.view
        view.setModel(holder.model!!)
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val view: MemberView = MemberView(this.context)
        // The adapter listens to every row, so all member callbacks arrive in the methods below.
        view.setStateListener(this)
        view.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        return TalkMemberViewHolder(this.fragment, view)
    }

    override fun onDataChanged() {}

    // region MemberStateListener
    override fun onMemberRemoved(model: TalkMemberModel) {
        // Skipped when no contact is set; the task posts itself to the main thread before updating
        // the subtitle.
        if (fragment.contact != null) fragment.contact!!.loadSubtitle(TalkMembersTask(fragment, 0))
    }

    override fun onMemberActionFailed(model: TalkMemberModel) {
        // A failed action upserts the model back with kind 0, while a deletion removes it with
        // kind 1.
        SpacesChatsApp.postToMainThread(TalkMemberActionTask(this, model, 0))
    }

    override fun onMemberDeleted(model: TalkMemberModel) {
        SpacesChatsApp.postToMainThread(TalkMemberActionTask(this, model, 1))
    }
    // endregion
}
