/*
 * Builds the contact search list for NewMessageFragment: header rows (search field, an optional
 * send-message or invite button, and a flex strip of selected-contact chips) placed ahead of paged
 * rows for users, groups and emails. The constructor picks which headers exist from
 * fragment.listType and inviteOnly. getDataItemType maps each model class to a view type,
 * createItemViewHolder builds the matching view, and bindItem fills it and sets click handlers, so
 * those three must agree. The chips map, keyed by name, is shared by the chip strip and bindItem,
 * which shows a user row as checked when its name has a chip. Paging stays off until the first
 * updateLoadState.
 */
package app.chats.async

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.attach.AppUtils
import app.chat.attach.BaseChatView
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.format.ContainerView
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.MultiClickListener
import app.chat.handlers.ViewClickListener
import app.glue.MediaViewerActivity
import app.recycler.BaseViewHolder
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.search_contacts.SearchContactModel
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.models.search_contacts.SearchGroupModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.contacts.ContactChipView
import com.alladex.app.cyrinex.views.contacts.SearchEmailView
import com.alladex.app.cyrinex.views.contacts.SearchGroupView
import com.alladex.app.cyrinex.views.contacts.SearchUserView
import drawables.DrawableFactory
import androidx.core.text.HtmlCompat as HtmlUtils
import androidx.fragment.app.FragmentActivity

class SearchContactsAdapter(
    private val fragment: NewMessageFragment,
    activity: FragmentActivity,
    inviteOnly: Boolean
) : PagedRecyclerAdapter(SearchContactModel::class.java, false) {
    private val context: Context = activity
    /**
     * Read by isPagingEnabled and set only in updateLoadState, so paging reports false until the
     * first load has reported back.
     */
    var loaded = false
    /**
     * The row count captured when a load starts, or -1 when the fragment has no layout manager;
     * updateLoadState scrolls back to it.
     */
    private var scrollPosition: Int = 0
    lateinit var contactsLayout: ContainerView
        private set
    lateinit var buttonLayout: ContainerView
        private set
    /**
     * When true, user rows show their checkbox; selectMode and selectionMode read and write this
     * same field.
     */
    var showInviteButton: Boolean = false
    var retryLayout: ContainerView? = null
    lateinit var chipsLayout: FlexboxLayout
        private set
    var chipLayoutHolder: ContainerView? = null
    /**
     * Selected names mapped to their chip views; bindItem checks it, so rows bound after a chip
     * change show the new state.
     */
    val chips = HashMap<String, ContactChipView>()
    lateinit var inviteLayout: ContainerView
        private set

    init {
        // Only list type 1 gets a button header. Any other type gets a hidden chip strip and
        // leaves buttonLayout and inviteLayout unset, so reading talksAdapter or checkedAdapter
        // then throws UninitializedPropertyAccessException.
        if (fragment.listType == 1) {
            val copy = SpacesChatsApp.buildResources(fragment.requireContext())
            val message = SpacesChatsApp.localizedString(R.string.SendMessageTitle)
            val sendMessageBtn = ButtonView(R.drawable.btn_action_background, copy, message)
            sendMessageBtn.applyIconTint(R.color.colorPrimary, false)

            val ctx = SpacesChatsApp.buildResources(fragment.requireContext())
            buttonLayout = ContainerView(ctx)
            // Without inviteOnly, the send-message button goes in at index 0. With it,
            // buttonLayout is built but never added; an invite button, a visible chip strip, a
            // page size of 3 and checkbox rows are used instead, and this is the only place
            // inviteLayout is set.
            if (!inviteOnly) {
                buttonLayout.addView(sendMessageBtn)
                insertHeader(buttonLayout, 0)
                sendMessageBtn.setOnClickListener(
                    SendMessageClickListener(
                        this,
                        fragment,
                        false
                    )
                )
            } else {
                addInviteButton(fragment.minSize)
                createChipsLayout()
                fragment.pageSize = 3
                showInviteButton = true
            }
        } else {
            createChipsLayout()
            chipsLayout.visibility = View.GONE
        }

        // Inflated with no parent; its layout params come from the addView call below, with 10 dp
        // margins on every side.
        val searchView = fragment.layoutInflater
            .inflate(R.layout.list_view_search_contacts, null, false)
        val mSearchInput = searchView.findViewById<AutoCompleteViewWithClearFocus>(R.id.search_input)
        mSearchInput.background = DrawableFactory.createBackground(
            R.color.search_field_background,
            R.color.search_field_border
        )
        mSearchInput.setTextColor(SpacesChatsApp.localizedColor(R.color.black))
        val hint = SpacesChatsApp.localizedString(R.string.SearchContactsHint)
        mSearchInput.hint = hint
        // The fragment itself handles text changes and the keyboard action, and it keeps the field
        // in searchInput for later use.
        mSearchInput.addTextChangedListener(fragment)
        mSearchInput.setOnEditorActionListener(fragment)
        fragment.searchInput = mSearchInput
        searchView.findViewById<AppCompatImageView>(R.id.search_clear_button).setOnClickListener(
            ViewClickListener(7, fragment)
        )

        val ctx2 = SpacesChatsApp.buildResources(fragment.requireContext())
        contactsLayout = ContainerView(ctx2)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = AppUtils.dpToPxInt(10)
        params.setMargins(margin, margin, margin, margin)
        contactsLayout.addView(searchView, params)
        addHeader(contactsLayout)
    }

    /**
     * The type returned here selects the view made in createItemViewHolder, and bindItem casts
     * that view by model class. Groups give 2, users 1, emails 3, and anything else 0.
     */
    override fun getDataItemType(position: Int): Int {
        val `object` = getModel(position)
        if (`object` is SearchGroupModel) {
            return 2
        } else if (`object` is SearchUserModel) {
            return 1
        } else if (`object` is SearchEmailModel) {
            return 3
        }
        return 0
    }

    override fun isPagingEnabled(): Boolean =
        loaded

    /**
     * Example: with 20 rows in the layout manager when a page starts, scrollPosition is 20, and
     * after updateLoadState the list scrolls to row 20.
     */
    override fun onLoadStarted() {
        showLoadingFooter()
        scrollPosition = fragment.layoutManager?.itemCount ?: -1
        fragment.onDataReady()
    }

    override fun updateLoadState(moreTop: Boolean, moreBottom: Boolean) {
        super.updateLoadState(moreTop, moreBottom)
        fragment.layoutManager?.scrollToPosition(scrollPosition)
        loaded = true
    }

    override fun onDataChanged() {
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val h = holder as SearchContactViewHolder
        val model = getModel(position) as SearchContactModel
        h.model = model
        val isGroupModel = model is SearchGroupModel
        // itemView is the view createItemViewHolder made for this row's type, so the casts below
        // hold only while getDataItemType matches the model.
        val itemView = h.itemView
        if (isGroupModel) {
            val groupModel = model as SearchGroupModel
            val groupView = itemView as SearchGroupView
            groupView.setModel(groupModel)
            // This replaces the listener the holder set on the same view in its init block, since
            // a view keeps one click listener.
            groupView.setOnClickListener(MultiClickListener(this, fragment, groupModel, 1))
        } else {
            var v: BaseChatView? = null
            var clickListener: ClickDispatcher? = null
            if (model is SearchUserModel) {
                val userModel = model as SearchUserModel
                val userView = itemView as SearchUserView
                v = userView
                // A row is checked when its name already has a chip, so recycled rows show chips
                // added or removed since their last bind.
                val hasChip = chips.containsKey(userModel.name)
                userView.nameView.text = userModel.name
                val textColor = if (userModel.isBlocked || userModel.isFrozen)
                    SpacesChatsApp.localizedColor(R.color.shadow)
                else
                    SpacesChatsApp.localizedColor(R.color.black)
                userView.nameView.setTextColor(textColor)
                // Mode 0 is HtmlCompat's legacy mode. The real name and surname are joined with a
                // space and any markup in them is rendered; for example, "Ann" and "Lee" become
                // "Ann Lee".
                val subtitle = HtmlUtils.fromHtml(
                    userModel.realName + " " + userModel.realSurname,
                    0
                )
                userView.realNameView.text = subtitle
                if (showInviteButton) {
                    userView.checkboxView.visibility = View.VISIBLE
                } else {
                    userView.checkboxView.visibility = View.GONE
                }

                // An error overrides the normal background and hides the checkbox even in select
                // mode.
                val error = userModel.error
                if (error != null) {
                    userView.contentLayout.background =
                        ColorDrawable(SpacesChatsApp.localizedColor(R.color.error_background))
                    userView.errorView.text = userModel.error
                    userView.errorView.visibility = View.VISIBLE
                    userView.checkboxView.visibility = View.GONE
                } else {
                    userView.contentLayout.background = SpacesChatsApp.localizedDrawable(R.drawable.round_r12px)
                    userView.errorView.visibility = View.GONE
                }

                if (hasChip) {
                    val selIcon = SpacesChatsApp.localizedDrawable(R.drawable.ic_checkbox_selected)
                    userView.checkboxView.setImageDrawable(selIcon)
                    userView.checked = true
                } else {
                    userView.resetCheckbox()
                }

                val avatarContentDescription =
                    SpacesChatsApp.formatString(R.string.AccDescrContactPhoto, userModel.name.toString())
                userView.avatarImageView.setContentDescription(avatarContentDescription)
                // The image is cleared when there is no avatar, because a recycled view would
                // otherwise keep the previous row's picture.
                if (userModel.avatar != null) {
                    fragment.loadImage(userModel.avatar, userView.avatarView)
                } else {
                    userView.avatarImageView.setImageDrawable(null)
                }

                // Users dispatch with code 6 and the model first; emails below use code 7 with the
                // adapter first.
                clickListener = ClickDispatcher(userModel, 6, this)
            } else if (model is SearchEmailModel) {
                val emailModel = model as SearchEmailModel
                val emailView = itemView as SearchEmailView
                v = emailView
                emailView.setModel(emailModel)
                if (emailModel.avatar != null) {
                    fragment.loadImage(emailModel.avatar, emailView.avatarView)
                } else {
                    emailView.avatarImageView.setImageDrawable(null)
                }

                clickListener = ClickDispatcher(this, 7, emailModel)
            }

            // v stays null for a model that is neither a user nor an email, so the holder's own
            // listener stays in place.
            v?.setOnClickListener(clickListener)
        }
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val x = this.context
        var titleTextView: TextView? = null
        val v: BaseChatView
        when (viewType) {
            1 -> {
                val userView = SearchUserView(x)
                // With attachToRoot true, inflate returns userView itself, so the lookups below
                // search the layout just attached to it.
                val mainView = LayoutInflater.from(userView.context)
                    .inflate(R.layout.search_user_view, userView, true)
                val userAvatarView = mainView.findViewById<View>(R.id.contact_avatar) as CorneredImageView
                userAvatarView.setRadius(SearchUserView.AVATAR_RADIUS)
                userAvatarView.setColorBackground(SpacesChatsApp.localizedColor(R.color.app_background))
                userView.avatarImageView = userAvatarView
                titleTextView = mainView.findViewById<View>(R.id.contact_name) as TextView
                userView.nameView = titleTextView
                val subtitleTextView = mainView.findViewById<View>(R.id.user_real_name) as TextView
                userView.realNameView = subtitleTextView
                val selectionView = mainView.findViewById<View>(R.id.contact_checkbox) as AppCompatImageView
                // Every new user row starts with the unselected checkbox, tinted the unactive
                // colour through SRC_IN; bindItem changes it when a chip exists.
                val checkbox = SpacesChatsApp.localizedDrawable(R.drawable.ic_checkbox_unselected)
                val icColor = SpacesChatsApp.localizedColor(R.color.unactive)
                checkbox.colorFilter = PorterDuffColorFilter(icColor, PorterDuff.Mode.SRC_IN)
                selectionView.setImageDrawable(checkbox)
                userView.checkboxView = selectionView
                val errorTextView = mainView.findViewById<View>(R.id.contact_error) as TextView
                userView.errorView = errorTextView
                val errorContainerView = mainView.findViewById<View>(R.id.contact_error_container) as RelativeLayout
                userView.contentLayout = errorContainerView
                v = userView
            }
            2 -> {
                val groupView = SearchGroupView(x)
                v = groupView
            }
            3 -> {
                val emailView = SearchEmailView(x)
                v = emailView
                val mainView = LayoutInflater.from(emailView.context)
                    .inflate(R.layout.search_email_view, emailView, true)
                val avatarImageView = mainView.findViewById<View>(R.id.contact_avatar) as CorneredImageView
                avatarImageView.setRadius(SearchEmailView.AVATAR_RADIUS)
                avatarImageView.setColorBackground(SpacesChatsApp.localizedColor(R.color.app_background))
                emailView.avatarImageView = avatarImageView
                titleTextView = mainView.findViewById<View>(R.id.email_title) as TextView
                emailView.titleView = titleTextView
            }
            else -> v = SearchGroupView(x)
        }
        // Rows fill the list's width and are as tall as their content.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        v.layoutParams = params
        return SearchContactViewHolder(fragment, v)
    }

    /**
     * At most 50 chips. At the cap nothing is added. The warning is a toast when embedded;
     * otherwise it is shown only if fragment.activity is a MediaViewerActivity, and dropped for any
     * other host.
     */
    // The new-message screen's names: a name selected from the start, the selection mode (rows
    // with checkboxes), and a reset of the list before a new search.
    fun addSelected(userName: String) = addChipOrWarn(userName)

    var selectMode: Boolean by this::showInviteButton

    fun reset(resetFooter: Boolean) = clearModels(resetFooter)

    fun addChipOrWarn(userName: String) {
        // With 49 chips, one more is added; at 50, the warning is shown instead.
        if (chips.size < 50) {
            addChip(userName)
        } else {
            if (fragment.embedded) {
                SpacesChatsApp.instance!!.showToast(
                    Toast.LENGTH_SHORT,
                    SpacesChatsApp.localizedString(R.string.YouReachedMaxGroupSize)
                )
            } else {
                val activity = fragment.activity as? MediaViewerActivity
                activity?.showMessageWithLink(
                    -1, SpacesChatsApp.localizedString(R.string.YouReachedMaxGroupSize), ""
                )
            }
        }
    }

    /**
     * Each constructor branch that calls this replaces chipsLayout with a new strip and adds it
     * among the headers; addChip and removeChip then work on it.
     */
    fun createChipsLayout() {
        val layout = FlexboxLayout(fragment.requireContext(), null)
        layout.flexWrap = FlexWrap.WRAP
        layout.background = SpacesChatsApp.localizedDrawable(R.drawable.round_r12px)
        chipsLayout = layout
        addHeader(chipsLayout)
    }

    fun addInviteButton(minGroupSize: Int) {
        val x = SpacesChatsApp.buildResources(fragment.requireContext())
        val sendMessageBtn = ButtonView(
            x, R.drawable.ic_checkbox_selected, SpacesChatsApp.localizedString(R.string.contacts_InviteContactsBtn),
            0
        )
        sendMessageBtn.applyIconTint(R.color.colorPrimary, false)

        val ctx2 = SpacesChatsApp.buildResources(fragment.requireContext())
        inviteLayout = ContainerView(ctx2)
        inviteLayout.addView(sendMessageBtn)
        // Index 0 puts the invite button ahead of the headers already present.
        insertHeader(inviteLayout, 0)
        sendMessageBtn.setOnClickListener(ReceiverClickListener(minGroupSize, this, fragment, 0))
    }

    fun addChip(name: String) {
        val groupChip = ContactChipView(fragment.requireContext(), name)
        chipsLayout.addView(groupChip)
        // Padding of 6 dp on the left, top and right is set only while at least one chip exists;
        // the first chip adds it, and removeChip clears it when the last chip goes.
        if (chips.isEmpty()) {
            chipsLayout.setPadding(
                AppUtils.dpToPxInt(6), AppUtils.dpToPxInt(
                    6
                ), AppUtils.dpToPxInt(6),
                0
            )
        }
        chips[name] = groupChip
        // The chip's cancel button dispatches code 5 with the name, which is the same key the map
        // uses.
        groupChip.cancelButton.setOnClickListener(ClickDispatcher(this, 5, name))
    }

    /**
     * Returns false and changes nothing when no chip has this name.
     */
    fun removeChip(name: String): Boolean {
        val chip = chips[name]
        if (chip != null) {
            chipsLayout.removeView(chip)
            chips.remove(name)
            if (chips.isEmpty()) {
                chipsLayout.setPadding(0, 0, 0, 0)
            }
            return true
        }
        return false
    }

    /** This adapter, as the row notifications reach it. */
    val adapter: RecyclerView.Adapter<*>
        get() = this

    /** The header rows, which come before the model rows. */
    val items: List<View>
        get() = headerViews

    fun insertHeader(header: View, index: Int) = addHeaderAt(header, index)

    fun removeItem(header: View) = removeFromHeaders(header)

    /** Runs action with each model row's index and model. */
    fun updateItems(action: (Int, SortedModel) -> Unit) = forEachIndexed(action)

    // The new-talk screen's back steps (MailActivity.onBackPressed) name the header rows as parts
    // of the list: the group's chip, the send-message button, the search field, the group's
    // write/invite buttons, the invite button and the chips strip. Removing, adding or inserting
    // one takes its row out of or into the headers.
    val hostFragment: NewMessageFragment get() = fragment
    val groupsAdapter: View? get() = retryLayout
    val talksAdapter: View get() = buttonLayout
    val contactsAdapter: View get() = contactsLayout
    val groupUsersAdapter: View? get() = chipLayoutHolder
    val checkedAdapter: View get() = inviteLayout
    val selectedAdapter: View get() = chipsLayout
    var selectionMode: Boolean by this::showInviteButton

    /**
     * A null row, for example a retryLayout or chipLayoutHolder that was never set, is ignored.
     */
    fun removeAdapter(row: View?) {
        if (row != null) removeItem(row)
    }

    /**
     * Using headerViews.size as the index appends the row after the last header.
     */
    fun addAdapter(row: View) = addHeaderAt(row, headerViews.size)

    fun insertAdapter(row: View, index: Int) = insertHeader(row, index)

    // A group's click takes the search field (and the send-message button) out of the headers and
    // puts the group's chip and buttons in.
    fun setVisible(row: View) = removeItem(row)

    fun attachLayout(row: View?) = addAdapter(row!!)

    // As on the way into the selection page, the bottom loading row waits for the new search.
    fun setHeaderVisible(visible: Boolean) = setHasMoreBottom(visible)

    /** A new search starts: the loading footer shows until its first page arrives. */
    @JvmName("startLoading")
    fun setLoading(loading: Boolean) {
        // Turning loading off only clears the flag; this method does not hide a footer that is
        // already shown.
        isLoading = loading
        if (loading) {
            showLoadingFooter()
        }
    }
}
