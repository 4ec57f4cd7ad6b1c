/*
 * Hosts the mail screens: a navigation host that switches between the contact list, the new-talk
 * picker and a conversation, with a toolbar, a composer fragment and an attachments panel around
 * it. onCreate turns share intents into the screen's own extras, inflates the binding, wires the
 * nav controller and adds the composer under the tag "mail_textarea". When asked to open a dialog,
 * it starts a contact lookup. Events 11, 16, 25 and 27 come in through onEvent and are handed to
 * the main thread as runnables. The fields contact, listType and textAreaVisible are shared state
 * that the show and hide methods read and set. MailInputFragment sends from the composer into the
 * dialog currently shown.
 */
package com.alladex.app.cyrinex.ui

import app.glue.MailClickListener
import app.glue.MailTaskRunnable
import app.glue.MediaViewerActivity
import actions.DialogAction
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener as PageItemsListener
import app.chat.format.PageItemsView
import app.attach.AppUtils
import app.attach.ListenerRegistry
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import app.chats.async.MailViewModel
import databinding.ActivityMailBinding
import app.chat.ui.ChatComposerBase
import helpers.currentFragment
import helpers.observeWith
import app.contacts.TalkerClickListener
import app.chat.async.BaseSyncController
import app.chat.async.ChatApi
import loaders.FindContactErrorHandler
import loaders.FindContactHandler
import app.chat.async.SearchRequest
import app.chat.async.UserGroupsLoader
import app.mail.dialog.ContactSelectObserver
import app.mail.dialog.DelegateProvider
import mail.DialogCallback
import app.chat.handlers.MultiTaskRunnable as AddMessageTask
import app.upload.RequestParams
import app.chat.header.MailPresenter
import app.dispatch2.ActionRunnable

/**
 * Menu clicks arrive through the PopupMenu listener interface and go to onOptionsItemSelected.
 */
class MailActivity : MediaViewerActivity(), PageItemsListener {
    /**
     * Set in onCreate only after redirectIfNeeded returns false. Every view method here reads it,
     * so none may run before onCreate has inflated it.
     */
    lateinit var binding: ActivityMailBinding

    /**
     * The toolbar presenter. It is nulled together with contact in updateContact(null) and
     * unregistered from ListenerRegistry in onDestroy.
     */
    var listener: MailPresenter? = null
    // The toolbar header under the name the deferred actions set and read it by.
    var header: MailPresenter? by this::listener

    /**
     * The conversation partner. It is null on list screens. onEvent 11/16, updateInputVisibility
     * and sendMessage's talk rename read it, and the first two use `!!`, so they need it set.
     */
    var contact: ContactModel? = null

    /**
     * The "list" extra, 0 when absent. Values 1 and 4 hide the composer, value 1 re-adds the talks
     * adapter when going back in the new-talk picker, and the value is passed back as "list" when
     * navigating to contacts.
     */
    var listType: Int = 0

    /**
     * The last panel built by showAttachments. onDestroy drops it.
     */
    var attachmentsView: PageItemsView? = null

    /**
     * Whether the composer should be shown. hideInputPanel sets it false, updateActionBar sets it
     * true, and updateInputVisibility only makes the layout visible while it is true.
     */
    var textAreaVisible = true
    /**
     * The share kind ("image", "text" or "images") that onCreate writes into the intent. It
     * reaches the composer as its "key" argument.
     */
    var sendText: String? = null

    companion object {
        /**
         * Used both as the index of the talk id in event args and as the default for missing int
         * extras.
         */
        const val defaultValue = 0

        /**
         * Переход к созданию нового диалога.
         */
        fun setupViewModel(activity: MailActivity, args: Bundle?) {
            // A null navController skips the navigation, but the refresh, button and observer
            // steps below still run.
            activity.navController?.navigate(R.id.item_new_talk, args, null)

            /**
             * Блокируем обновление вытягиванием.
             */
            activity.binding.mailRefresh.isEnabled = false

            activity.binding.newMessageButton.visibility = View.GONE

            /**
             * Установка обзервера позиции выбранного
             * контакта.
             */
            val factoryProducer = DelegateProvider<androidx.lifecycle.ViewModelProvider.Factory>(activity, 9)
            // The lazy resolves MailViewModel only when `.value` is read on the next line. It uses
            // the store, factory and extras that the three providers supply.
            val viewModel = ViewModelLazy(
                MailViewModel::class, DelegateProvider(activity, 10), factoryProducer, DelegateProvider(activity, 11)
            )
            val position = viewModel.value.position
            // The observer is bound to the activity as owner and receives the same lazy, so it
            // reads the same MailViewModel instance.
            position.observeWith(activity, ContactSelectObserver(activity, viewModel, 3))

        }
    }


    /**
     * Puts the views in list-screen state: composer hidden (this also hides the keyboard and
     * clears textAreaVisible), toolbar hidden, pull-to-refresh off, talk name fields hidden.
     * resetHeader and resetToolbar both lead here.
     */
    override fun refreshActionBar() {

        super.refreshActionBar()

        hideInputPanel()

        binding.toolbar.visibility = View.GONE

        getMailRefresh().isEnabled = false

        binding.talkNameInput.visibility = View.GONE
        binding.talkNameLabel.visibility = View.GONE
    }


    /**
     * The opposite of refreshActionBar. The talk name fields are only ever shown here, for a
     * contact that is an uncreated talk, and are never hidden here, so fields that were already
     * visible stay visible.
     */
    override fun updateActionBar() {

        super.updateActionBar()

        /**
         * Показываем обратно Input View.
         */
        binding.textAreaLayout.visibility = View.VISIBLE
        textAreaVisible = true
        binding.toolbar.visibility = View.VISIBLE

        getMailRefresh().isEnabled = true

        contact?.let { c ->
            if (c.isUncreatedTalk) {
                binding.talkNameInput.visibility = View.VISIBLE
                binding.talkNameLabel.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Возврат к списку контактов.
     */
    fun returnToList() {

        // When the caller asked for "standard_back", the default back handling runs. Otherwise the
        // back stack is popped to the mail root and the root itself is kept (inclusive false). If
        // the root is not on the stack, the contacts destination is opened with the current list
        // type. With no navController, nothing happens.
        if (intent.getBooleanExtra("standard_back", false)) {
            super.onBackPressed()
        } else {
            navController?.let { navController ->

                if (!navController.popBackStack(R.id.item_mail_root, false)) {

                    navController.navigate(
                        R.id.item_contacts, bundleOf("list" to listType),
                        null
                    )
                }
            }
        }
    }

    // After a message is sent in the dialog of contact dialogId, when it is the one on screen: the
    // conversation stays open with the sent message. A talk made by this send closes its new-talk
    // status panel, and the toolbar shows the talk as the site now has it. Another dialog on
    // screen, or none, stays as it is.
    fun closeDialog(dialogId: Int) {
        // Nothing happens unless the front fragment is a MailDialogFragment. setContact goes
        // through updateContact, so the toolbar update itself is posted to run later, not inside
        // this call.
        val shown = supportFragmentManager.currentFragment() as? MailDialogFragment ?: return
        if (shown.dialogId == dialogId && binding.statusPanel.visibility == View.VISIBLE) {
            setContact(shown.contact)
        }
    }

    fun getMailRefresh(): SwipyRefreshLayout {
        return binding.mailRefresh
    }


    // The composer of the conversation shown, as the deferred actions ask for it.
    fun chatFragment(): MailInputFragment? = mailTextArea

    /**
     * Found by the tag that onCreate gives it. After recreation, the fragment manager restores the
     * composer under the same tag. Because commit() is asynchronous, the lookup can return null
     * right after onCreate.
     */
    val mailTextArea: MailInputFragment?
        get() {

            return supportFragmentManager.findFragmentByTag("mail_textarea") as MailInputFragment?
        }

    fun hideOverlay() {
        binding.mailOverlay.visibility = View.GONE
    }

    fun hideAttachments() {
        binding.attachesPanel.visibility = View.GONE
    }

    /**
     * Receives only the four ids that onCreate registers. args[0] must be an Int talk id, or the
     * cast throws.
     */
    override fun onEvent(what: Int, vararg args: Any?) {

        super.onEvent(what, *args)

        when (what) {

            // On the contact list, section counters reload. On a dialog, a runnable is posted only
            // when the id matches the open contact. Example: event 11 with 42 while outerId is 42
            // posts MailTaskRunnable 0, and with outerId 7 it returns. Any other screen gets
            // MailTaskRunnable 3.
            11, 16 -> {

                val talkId = args[defaultValue] as Int
                val nav = supportFragmentManager.currentFragment()

                if (nav is ContactsFragment) {
                    nav.presenter?.loadSectionsCounters()
                } else if (nav is MailDialogFragment) {
                    // Requires contact to be set whenever a dialog fragment is in front, or `!!`
                    // throws.
                    if (talkId != contact!!.outerId) {
                        return
                    }
                    SpacesChatsApp.postToMainThread(MailTaskRunnable(this, 0))
                } else {
                    SpacesChatsApp.postToMainThread(MailTaskRunnable(this, 3))
                }
            }

            // args[1] is the String handed to ActionRunnable 15. It is ignored with no contact or
            // for another talk.
            25 -> {
                val talkId = args[defaultValue] as Int
                val text = args[1] as String
                val c = contact
                if (c != null && talkId == c.outerId) {
                    SpacesChatsApp.postToMainThread(ActionRunnable(this, 15, text))
                }
            }

            27 -> {
                val talkId = args[defaultValue] as Int
                val c = contact
                if (c != null && talkId == c.outerId) {
                    // The MessageModel cast runs only after the talk id matches, so events for
                    // other talks never read args[1].
                    val message = args[1] as MessageModel
                    SpacesChatsApp.postToMainThread(ActionRunnable(this, 16, message))
                }

            }

        }

    }

    // The screens' names for the activity's parts: the contact shown in the toolbar, the page
    // path above the list, the dialog's views (toolbar, input, refresh) shown or reset for a list
    // screen, the toolbar's menu, the progress dialog, and the counters panel.
    @JvmName("assignContact")
    fun setContact(c: ContactModel?) = updateContact(c)

    /**
     * Breadcrumbs reuse the attachments panel. The list is passed unchecked and read there as
     * PageItem entries.
     */
    fun setBreadcrumbs(items: ArrayList<*>) = showAttachments(items)

    fun resetViews() = updateActionBar()

    // The bars for the contact just set (ActionRunnable 17); a composer that the screen hid (a talk's settings,
    // its members list) stays hidden.
    fun refreshViews() {
        // Read before updateActionBar, because that call forces the flag to true. Example: while
        // the flag is false, updateActionBar shows the composer, and hideInputPanel then hides it
        // again and restores false. Without this capture, a hidden composer would reappear.
        val composerShown = textAreaVisible
        updateActionBar()
        if (!composerShown) hideInputPanel()
    }

    // The list the screen was opened from; list 1 (and 4) hides the input panel.
    val mode: Int get() = listType

    /**
     * Same effect as resetToolbar and refreshActionBar.
     */
    fun resetHeader() = refreshActionBar()

    fun resetToolbar() = refreshActionBar()

    fun hideToolbar() {
        binding.toolbar.visibility = View.GONE
    }

    fun hideContactsOptions() {
        binding.btnContactsOptions.visibility = View.GONE
    }

    fun setHeaderMenu(menuRes: Int?) {
        // Clearing first keeps menus from stacking on repeated calls. A null resource leaves the
        // toolbar with an empty menu.
        binding.toolbar.menu.clear()
        if (menuRes != null) {
            binding.toolbar.inflateMenu(menuRes)
        }
    }

    fun hideProgress() = hideLoading()

    // The toolbar's presenter (name, status, typing) under the name the dialog's handlers use.
    val subtitleController: MailPresenter?
        get() = listener

    val panelFragment: androidx.fragment.app.Fragment?
        get() = actionBarFragment

    /**
     * The keyboard is hidden along with the layout, so a focused composer does not leave it open.
     * The cleared flag keeps updateInputVisibility from showing the composer until updateActionBar
     * sets it again.
     */
    fun hideInputPanel() {
        binding.textAreaLayout.visibility = View.GONE
        AppUtils.hideKeyboard(binding.textAreaLayout)
        textAreaVisible = false
    }

    fun hideNewMessageButton() {
        binding.newMessageButton.visibility = View.GONE
    }

    /**
     * Устанавливаем контакт, с которым идет диалог.
     */
    fun updateContact(c: ContactModel?) {

        // Clearing contact means later events 25 and 27 no longer match any talk.
        if (c == null) {

            contact = null
            listener = null

            binding.toolbar.visibility = View.GONE
            binding.talkNameLabel.visibility = View.GONE
            binding.talkNameInput.visibility = View.GONE
            return
        }

        contact = c

        // contact is stored at once, but the view update runs later on the main thread through
        // ActionRunnable 17. Code that runs before it already sees the new contact.
        SpacesChatsApp.postToMainThread(ActionRunnable(this, 17, c))

    }

    /**
     * Needs contact set. System contacts and list types 1 or 4 hide the layout without touching
     * textAreaVisible. Otherwise the layout is shown only if the flag allows it, the saved draft
     * cweMessage is put into the composer, and a non-empty draft also hides the keyboard. Example:
     * listType 4 hides it whatever the flag is. listType 0 with the flag false leaves the layout
     * as it is but still restores the draft.
     */
    fun updateInputVisibility() {
        val c: ContactModel = contact!!
        if (c.isSystem || listType == 4 || listType == 1) {
            binding.textAreaLayout.visibility = View.GONE
        } else {
            if (textAreaVisible) {
                binding.textAreaLayout.visibility = View.VISIBLE
            }

            /**
             * Восстанавливаем сохраненный текст сообщения.
             */
            val t: MailInputFragment? = mailTextArea
            t?.setDraftText(contact!!.cweMessage)

            if (!TextUtils.isEmpty(contact!!.cweMessage)) {
                AppUtils.hideKeyboard(binding.textAreaLayout)
            }
        }
    }

    /**
     * Each call builds a new PageItemsView and replaces whatever the container held.
     * hideAttachments hides only the outer panel, so the container's contents survive until the
     * next call.
     */
    fun showAttachments(attaches: ArrayList<*>) {

        @Suppress("UNCHECKED_CAST")
        val attachmentsView = PageItemsView(this, attaches as MutableList<app.chat.format.PageItem>)

        attachmentsView.background = ColorDrawable(SpacesChatsApp.getColor(R.color.colorAttachPanel))

        this@MailActivity.attachmentsView = attachmentsView
        binding.attachesContainer.apply {
            visibility = View.VISIBLE
            /**
             * Высота панели с вложениями не меньше высоты основной области.
             */
            minimumHeight = binding.mailContent.measuredHeight
            removeAllViews()
            addView(this@MailActivity.attachmentsView)
        }
        binding.attachesPanel.visibility = View.VISIBLE
    }


    /**
     * In the new-talk picker, back first steps through its pages, and only page 1 (or page 3 when
     * choosing a talk) leaves the screen. When the front fragment is not a NewMessageFragment, or
     * the page is any other value such as 0 or 5, back does nothing. On a talk, the fragment gets
     * the first chance.
     */
    override fun onBackPressed() {

        if (navController?.currentDestination?.id == R.id.item_new_talk) {

            val d = supportFragmentManager.currentFragment() as? NewMessageFragment

            if (d != null) {

                val page = d.pageSize
                if (page != 1) {

                    // Page 2 goes back to page 1. The groups adapter is swapped for talks (list 1
                    // only) and contacts, and the running loader is cancelled before the adapter
                    // is reset and a new search starts.
                    if (page == 2) {

                        val sync = d.adapter!!
                        sync.removeAdapter(sync.groupsAdapter)
                        val h = sync.hostFragment
                        if (h.listType == 1) {
                            sync.addAdapter(sync.talksAdapter)
                        }
                        sync.addAdapter(sync.contactsAdapter)
                        h.loader?.cancel(true)
                        sync.reset(true)
                        val adptr = h.adapter!!
                        val request = SearchRequest(h.listType, h.query, h.chooseTalk)
                        val loader = UserGroupsLoader(adptr, request)
                        h.loader = loader
                        BaseSyncController.resetAndLoad(loader)
                        h.pageSize = 1
                        return
                    }

                    // Page 4 goes back to page 3. Contacts are inserted at position 2 in place of
                    // the groups and group-users adapters, and the new request is marked finished
                    // before loading.
                    if (page != 3) {
                        if (page != 4) {
                            return
                        }

                        val sync = d.adapter!!
                        sync.removeAdapter(sync.groupsAdapter)
                        sync.removeAdapter(sync.groupUsersAdapter)
                        sync.insertAdapter(sync.contactsAdapter, 2)
                        val h = sync.hostFragment
                        h.loader?.cancel(true)
                        sync.reset(true)
                        val request = SearchRequest(h.listType, h.query, h.chooseTalk)
                        request.finished = true
                        val adptr = h.adapter!!
                        val loader = UserGroupsLoader(adptr, request)
                        h.loader = loader
                        BaseSyncController.resetAndLoad(loader)
                        h.pageSize = 3
                        return
                    }

                    // Page 3, when not choosing a talk, goes back to page 1. The checked and
                    // selected adapters are removed, talks are put back at the top for list 1,
                    // selection mode ends and the header is hidden before reloading.
                    if (!d.chooseTalk) {

                        val sync = d.adapter!!
                        sync.removeAdapter(sync.checkedAdapter)
                        sync.removeAdapter(sync.selectedAdapter)
                        val h = sync.hostFragment
                        if (h.listType == 1) {
                            sync.insertAdapter(sync.talksAdapter, 0)
                        }
                        sync.selectionMode = false
                        h.loader?.cancel(true)
                        sync.reset(true)
                        val request = SearchRequest(h.listType, h.query, h.chooseTalk)
                        val adptr = h.adapter!!
                        h.loader = UserGroupsLoader(adptr, request)
                        sync.setHeaderVisible(false)
                        BaseSyncController.resetAndLoad(h.loader!!)
                        h.pageSize = 1
                        return
                    }
                }

                // Pops to the first of blacklist, talk and mail root found on the stack. Only if
                // none is there does it open contacts with the current list type.
                navController?.let { navController ->

                    if (!navController.popBackStack(R.id.item_blacklist, false) &&
                        !navController.popBackStack(R.id.item_talk, false) &&
                        !navController.popBackStack(R.id.item_mail_root, false)
                    ) {
                        navController.navigate(
                            R.id.item_contacts,
                            bundleOf("list" to listType), null
                        )
                        return
                    }
                }
            }
            return
        }


        if (navController?.currentDestination?.id == R.id.item_talk) {

            // onFragmentBackPressed returning true means the fragment handled back itself.
            if (!onFragmentBackPressed()) {
                returnToList()
            }
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Returning here skips all setup, binding included.
        if (redirectIfNeeded()) {
            return
        }

        // A share from another app (the manifest's filter) becomes the screen's own share extras before
        // the contact list reads them: `send` names the kind, the content goes under that name.
        when {
            intent.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true ->
                intent.putExtra("send", "image").putExtra("image", intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            // Any ACTION_SEND that is not an image falls here. Example: type "video/mp4" with no
            // EXTRA_TEXT stores "text" with a null value.
            intent.action == Intent.ACTION_SEND ->
                intent.putExtra("send", "text").putExtra("text", intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString())
            intent.action == Intent.ACTION_SEND_MULTIPLE -> intent.putExtra("send", "images")
                .putParcelableArrayListExtra("images", intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        }

        binding = ActivityMailBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The cast throws if the layout has no NavHostFragment under nav_host_fragment.
        val h = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val e = h.navController
        val d = actionBarFragment
        if (d != null) {
            d.presenter = e
        }
        navController = e

        // Read after the share rewrite above, so a shared item yields its kind here and not null.
        sendText = intent.getStringExtra("send")

        /**
         * Скрываем панель с полем ввода.
         */
        binding.textAreaLayout.visibility = View.GONE

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listType = intent.getIntExtra("list", defaultValue)

        /**
         * Устанавливаем цвет тулбара в соответствии с
         * темой приложения.
         */
        val drawable0 =
            ColorDrawable(Color.parseColor(SpacesChatsApp.instance!!.topPanelCounters!!.color))
        binding.toolbar.let { toolbar ->

            toolbar.background = (drawable0)
            toolbar.setNavigationOnClickListener(MailClickListener(this, 0))
            toolbar.navigationContentDescription =
                SpacesChatsApp.getString(R.string.counters_change)

            // Stays hidden until updateActionBar shows it.
            toolbar.visibility = View.GONE

        }

        binding.mailOverlay.let { mailOverlay ->
            /**
             * По умолчанию затененный фон не видим.
             */
            mailOverlay.visibility = View.GONE
            mailOverlay.setOnClickListener(MailClickListener(this, 1))
        }

        // Added only on first creation. After recreation, the fragment manager restores the tagged
        // composer, and replacing it again would create a second instance.
        if (savedInstanceState == null) {

            val t = MailInputFragment(false)
            t.lastAttachIndex = R.id.item_talk

            t.skipFocus = true

            val args = Bundle()
            args.putString("key", sendText)
            t.arguments = args

            supportFragmentManager.beginTransaction()
                .replace(R.id.textComposer, t, "mail_textarea")
                .commit()
        }


        val l = MailClickListener(this, 2)
        binding.newMessageButton.setOnClickListener(l)

        // These are the ids onEvent handles. onDestroy removes the registration.
        ListenerRegistry.addListener(this, 11)
        ListenerRegistry.addListener(this, 16)
        ListenerRegistry.addListener(this, 25)
        ListenerRegistry.addListener(this, 27)

        // Opening a dialog looks the contact up in one of four ways: by name with "external", as
        // the system contact with "system", by a positive "talk_id", or otherwise through
        // getUserInfo by name. Example: a missing talk_id reads as 0 and falls to getUserInfo,
        // which shows no progress.
        if (intent.getBooleanExtra("mail_dialog", false)) {
            if (intent.getBooleanExtra("external", false)) {
                val name = intent.getStringExtra("name") ?: ""
                val onFound = E0.l_2(e, 2)
                showProgress(SpacesChatsApp.getString(R.string.finding_contact))
                val params = RequestParams()
                params.put("text_addr", name)
                params.put("List", 0)
                val request = e_2.L(e_2.t("api/mail"), "findContact", params)
                request.onSuccess = FindContactHandler(this, onFound, 1)
                request.onError = FindContactErrorHandler(this, 1)
                request.execute()
            } else if (intent.getBooleanExtra("system", false)) {
                val onFound = E0.l_2(e, 3)
                showProgress(SpacesChatsApp.getString(R.string.opening_dialog))
                val params = RequestParams()
                params.put("System", 1)
                params.put("List", 0)
                val request = e_2.L(e_2.t("api/mail"), "findContact", params)
                request.onSuccess = FindContactHandler(this, onFound, 2)
                request.onError = FindContactErrorHandler(this, 2)
                request.execute()
            } else {

                val talkId = intent.getIntExtra("talk_id", defaultValue)
                if (talkId > 0) {
                    val onFound = E0.l_2(e, 4)
                    showProgress(SpacesChatsApp.getString(R.string.opening_dialog))
                    val params = RequestParams()
                    params.put("Talk_id", talkId)
                    params.put("List", 0)
                    val request = e_2.L(e_2.t("api/mail"), "findContact", params)
                    request.onSuccess = FindContactHandler(this, onFound, 3)
                    request.onError = FindContactErrorHandler(this, 3)
                    request.execute()
                } else {
                    ChatApi.getUserInfo(
                        this, intent.getStringExtra("name") ?: "", false, E0.l_2(e, 5)
                    )
                }
            }
        } else if (intent.getBooleanExtra("mail_dialog_attaches", false)) {
            // Missing ints default to 0. Inclusive popUpTo also removes the mail root, so back
            // from the new chat screen does not return to it.
            e.navigate(
                R.id.item_new_chat_fragment, bundleOf(
                    "type" to intent.getIntExtra("type", defaultValue),
                    "contact_id" to intent.getIntExtra("contact_id", defaultValue),
                    "style" to intent.getIntExtra("style", defaultValue)
                ), NavOptions.Builder().setPopUpTo(R.id.item_mail_root, true).build()
            )
        }
    }

    public override fun onDestroy() {

        super.onDestroy()

        // Stops event delivery to the activity and its presenter once destroyed.
        ListenerRegistry.removeListener(this)
        listener?.let { l ->
            ListenerRegistry.removeListener(l)
        }

        attachmentsView = null
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 2 is handled. On grant, the pending task is removed before it runs, so it
        // runs at most once. A denial or an empty result leaves it stored.
        if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val task = permissionActions.remove(2)
                if (task != null) {
                    task.execute()
                }
            }
        }
    }

    override fun onResume() {

        super.onResume()

        // On every return to the screen, the action bar selection is reset and its first button is
        // marked selected.
        actionBarFragment?.let {
            it.clearSelection()
            it.firstButton?.isSelected = true
        }

    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return onOptionsItemSelected(item)
    }

    class MailInputFragment : ChatComposerBase, TalkerClickListener {

        /**
         * Holds 10, which getAttachLimit returns.
         */
        private val minLines: Int

        /**
         * Both the limit getMaxTextLength reports and the length sendMessage cuts the text to.
         */
        private val maxChars: Int

        /**
         * 80 with custom, 19 otherwise. onCreate builds the composer with false, so it gets 19.
         */
        private val maxLines: Int

        /**
         * The fragment manager recreates fragments through a no-argument constructor. This one
         * delegates with custom false.
         */
        constructor() : this(false)

        constructor(custom: Boolean) {
            minLines = 10
            maxChars = 20000
            maxLines = if (custom) {
                80
            } else {
                19
            }
        }

        override fun getMaxLines(): Int {
            return maxLines
        }

        /**
         * Acts only while attached to a MailActivity. It truncates the text, applies a typed talk
         * name, builds the outgoing model, queues it on the visible dialog, then clears the
         * composer. Example: 20005 characters are cut to the first 20000.
         */
        override fun sendMessage(text: String, attachs: MutableList<com.alladex.app.cyrinex.models.files.attach.AttachModel>?, reply: BaseMessageModel?, flags: Int, id: Int?, color: String?, ignoreRestore: Boolean) {

            val z = activity as? MailActivity
            if (z != null) {

                var text = text
                val reply: MessageModel? = reply as MessageModel?

                if (text.length > maxChars) {
                    text = text.substring(0, maxChars)
                }

                z.binding.let { b ->

                    val name: String = b.talkNameInput.text.toString()
                    if (!TextUtils.isEmpty(name)) {
                        // The limit is checked on the HTML-encoded name, so "a&b" counts as 7
                        // characters ("a&amp;b"). Failing the check aborts the whole send, and the
                        // typed text stays in place.
                        if (TextUtils.htmlEncode(name).length > 50) {
                            z.showMessageWithLink(
                                -1,
                                SpacesChatsApp.getString(R.string.chat_name_length), ""
                            )
                            return
                        }
                        /**
                         * Задаем новое имя для беседы.
                         */
                        z.contact?.name = name
                        b.talkNameInput.setText("")
                    }

                }

                // The contact may be null here.
                val m: MessageModel = MessageModel.createOutgoing(text, attachs, reply, z.contact)

                val f = z.supportFragmentManager.currentFragment() as? MailDialogFragment
                // The message is queued only when a dialog with a messages controller is in front.
                // Otherwise it is dropped, but the composer is still cleared below.
                if (f != null) {
                    val controller = f.messagesController
                    if (controller != null) {
                        val action = DialogAction(8, f)
                        val callback = DialogCallback(f, 2)
                        // Posting to the messages view runs the add after any pending layout work
                        // on that view, with the dialog's callback and action attached.
                        controller.messagesView.post(AddMessageTask(m, controller, callback, action))
                    }
                }

                /**
                 * Очищаем Input View.
                 */
                val t: MailInputFragment? = z.mailTextArea
                t?.clearInput()

                // After the first send names the talk, the name fields are hidden.
                if (z.binding.talkNameLabel.visibility == View.VISIBLE) {
                    z.binding.talkNameLabel.visibility = View.GONE
                    z.binding.talkNameInput.visibility = View.GONE
                }
            }
        }

        override fun getAttachLimit(): Int {
            return minLines
        }

        override fun getMaxTextLength(): Int {
            return maxChars
        }
    }

}
