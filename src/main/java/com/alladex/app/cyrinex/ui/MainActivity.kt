/*
 * Main screen that hosts a navigation graph, a chat input fragment in the "textarea" slot, and a
 * bottom menu built from section ids. onCreate returns early when authentication is required.
 * Otherwise it asks once for the notification permission on Android 13 and later, binds the
 * layout, and gives the NavController to the action bar fragment and to navigation_manager. It
 * then picks a start screen from the intent extras, and each choice replaces the main screen on
 * the back stack. The input fragment is held through a WeakReference, so setTextareaMode can
 * change its chat type without keeping it alive.
 */
package com.alladex.app.cyrinex.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import app.chat.async.ChatApi
import app.chat.format.PageItem
import app.chat.format.PageItemsView
import app.chat.handlers.ActionClickListener
import app.chat.ui.ChatComposerBase
import androidx.core.content.ContextCompat as ContextHelper
import app.databinding.ActivityMainBinding
import app.glue.createPassword
import app.glue.MediaViewerActivity
import app.process.ResultContract
import app.attach.AppUtils
import app.core.DispatchRunnable
import kotlin.jvm.internal.Ref
import org.json.JSONObject

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

class MainActivity : MediaViewerActivity() {
    lateinit var binding: ActivityMainBinding

    /**
     * The hint and read-only flag are stored in the arguments bundle, and the getters below read
     * them from there. That way they return with the saved arguments when the system re-creates
     * the fragment through the no-argument constructor that the default parameters produce.
     */
    open class ChatInputFragment(hint: String = "",
                                 readOnly: Boolean = false) :
        ChatComposerBase() {
        init {
            arguments = bundleOf("hint" to hint, "read_only" to readOnly)
        }

        /**
         * Set through setTextareaMode, and sent as the first argument of ChatApi.sendMessage.
         */
        @JvmField
        var chatType = 0

        final override val minTextLength = 3
        final override val maxFileSize = 20000
        /**
         * The override getMaxTextLength() below already has the JVM name that this property's
         * getter would get, so the getter is renamed to keep the two signatures apart; the hint
         * getter is renamed the same way.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("maxTextLengthValue")
        final override val maxTextLength = 20
        final override val allowAttachments = true
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("hintTextValue")
        final override val hintText get() = arguments?.getString("hint") ?: ""
        final override val inputHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        final override val allowEmoji = true
        final override val readOnly get() = arguments?.getBoolean("read_only") ?: false

        // The limits as the mail composer gives its own: attach limit, text length, lines.
        override fun getAttachLimit(): Int = minTextLength

        override fun getMaxTextLength(): Int = maxFileSize

        override fun getMaxLines(): Int = maxTextLength

        override fun getChatType(): Int = chatType

        /**
         * The chatType parameter shadows the field: the fragment's own field goes first, and the
         * parameter goes in later, falling back to 0 when null. The origin is the model's outerId
         * when a model is given; otherwise it is originType, so with no model and originType 5 the
         * call passes 5. The result is handled by a PostMessageAction built on this fragment.
         */
        override fun sendMessage(text: String,
                                 files: MutableList<com.alladex.app.cyrinex.models.files.attach.AttachModel>?,
                                 model: BaseMessageModel?,
                                 originType: Int,
                                 chatType: Int?,
                                 startDate: String?,
                                 fromInternal: Boolean) {
            ChatApi.sendMessage(
                this.chatType,
                text,
                startDate,
                chatType ?: 0,
                model?.outerId ?: originType
            , fromInternal, files, PostMessageAction(this) )
        }
    }

    /**
     * Empty until onCreate sets it. get() returns null once the fragment has been collected.
     */
    @JvmField
    var inputFragmentRef: WeakReference<ChatInputFragment?> = WeakReference<ChatInputFragment?>(null)
    var fragmentFrame: FrameLayout? = null
    var menuView: PageItemsView? = null
    /**
     * Reads the binding, so it may only be used after onCreate has inflated it.
     */
    val refreshLayout: SwipyRefreshLayout get() { return binding.mainRefresh }
    /**
     * The launcher is registered as a field initializer, because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), ResultContract(26))

    /**
     * Gives the header its colour, hides the bottom bar and turns off pull to refresh;
     * updateActionBar below undoes all three.
     */
    override fun refreshActionBar() {
        super.refreshActionBar()
        binding.mainRefresh.background = ColorDrawable(SpacesChatsApp.color(R.color.header_color))
        binding.bottomBar.visibility = View.GONE
        refreshLayout.isEnabled = false
    }

    override fun updateActionBar() {
        super.updateActionBar()
        binding.mainRefresh.background = ColorDrawable(SpacesChatsApp.color(R.color.common_bg))
        binding.bottomBar.visibility = View.VISIBLE
        refreshLayout.isEnabled = true
    }

    /**
     * Hides both the badge and the retry button, but still attaches the retry button's click
     * handler, so the button works once something shows it again.
     */
    fun setupRetryButton() {
        binding.badgeCount.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        binding.retryButton.setOnClickListener(ActionClickListener(11))
    }

    // The screen's own view in the top panel beside the logo, if it shows one.
    private var topHeaderView: View? = null

    /**
     * The previous view is removed first, so the top panel holds at most one custom view; passing
     * null only clears it.
     */
    fun setHeaderView(view: View?) {
        topHeaderView?.let { binding.topPanel.removeView(it) }
        topHeaderView = view
        if (view != null) {
            binding.topPanel.addView(view)
        }
    }

    // Puts the top panel back to the logo alone before a screen sets up its own buttons.
    fun prepareToolbar() {
        binding.backButton.setOnClickListener(null)
        binding.backButton.visibility = View.GONE
        binding.toolbarLogo.visibility = View.VISIBLE
        setHeaderView(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, binding is never set, so nothing that uses binding may run on
        // this activity.
        if (requireAuthentication()) {
            return
        }

        // Ask for the notification permission only once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!SpacesChatsApp.instance!!.getSharedPreferences("_", MODE_PRIVATE)
                    .getBoolean("asked_for_notifications", false)) {
                if (ContextHelper.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                    // The flag is saved before the launch, so the prompt appears at most once even
                    // if the user dismisses it. If the permission is already granted, the flag
                    // stays false and is checked again next time.
                    SpacesChatsApp.instance!!.getSharedPreferences("_", MODE_PRIVATE).edit()
                        .putBoolean("asked_for_notifications", true).apply()
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        actionBarFragment?.presenter = navController
        navigation_manager = navController
        // Each screen starts on the logo alone; a room's onStart then puts up its own Back.
        navController.addOnDestinationChangedListener { _, _, _ -> prepareToolbar() }

        // The fragment container starts hidden and is kept in fragmentFrame for later use.
        binding.fragmentContainer.visibility = View.GONE
        fragmentFrame = binding.fragmentContainer

        // Badge radius is 9 dp converted to pixels, and the count is capped at 99.
        binding.badgeCount.radius = BADGE_SIZE
        binding.badgeCount.limit = 99
        // The fragment is added only on first creation. After re-creation, the fragment manager
        // has already restored it, so it is looked up by the "main_textarea" tag instead; as?
        // leaves the reference empty if it is missing.
        if (savedInstanceState == null) {
            val hintText = SpacesChatsApp.string(R.string.enter_message)
            val inputFragment = ChatInputFragment(hintText, false)
            inputFragment.lastAttachIndex = R.id.chat
            inputFragment.noFocus = true
            inputFragmentRef = WeakReference<ChatInputFragment?>(inputFragment)
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction()
                .replace(R.id.textarea, inputFragment, "main_textarea")
                .commit()
        } else {
            inputFragmentRef = WeakReference<ChatInputFragment?>(
                supportFragmentManager.findFragmentByTag("main_textarea") as? ChatInputFragment)
        }
        // The branches are exclusive, and the first extra that matches wins. Each navigation pops
        // up to and including main_screen, so Back does not return to the main screen.
        if (intent.getBooleanExtra("journal", false)) {
            navController.navigate(
                R.id.service_journal_screen,
                bundleOf("journal" to true),
                NavOptions.Builder().setPopUpTo(R.id.main_screen, true).build())
        } else if (intent.getBooleanExtra("welsarix", false)) {
            // Falls back to the signed-in user's name when no "name" extra is given.
            val extractName = intent.getStringExtra("name")
                ?: SpacesChatsApp.instance!!.sessionUser?.name
            navController.navigate(
                R.id.autocomplete,
                bundleOf("name" to extractName),
                NavOptions.Builder().setPopUpTo(R.id.main_screen, true).build())
        } else if (intent.getBooleanExtra("open_file", false)) {
            val fileUri = intent.getParcelableExtra<Parcelable>("file")
            navController.navigate(
                R.id.upload_file,
                bundleOf("file" to fileUri),
                NavOptions.Builder().setPopUpTo(R.id.main_screen, true).build())
        } else if (intent.getIntExtra("room_id", 0) > 0) {
            val roomId = intent.getIntExtra("room_id", 0)
            val roomName = intent.getStringExtra("name")
            val viktorina = intent.getBooleanExtra("viktorina", false)
            val zags = intent.getBooleanExtra("zags", false)
            navController.navigate(
                R.id.profile_info_screen,
                bundleOf("room_id" to roomId, "name" to roomName,
                    "viktorina" to viktorina, "zags" to zags),
                NavOptions.Builder().setPopUpTo(R.id.main_screen, true).build()
            )
        } else if (intent.hasExtra("user") || intent.hasExtra("list")) {
            // A site page's "go" to a friends list: its list, sort and user, as DispatchRunnable 1 reads them.
            val go = JSONObject()
            // Only the keys present in the extras are copied into the JSON object.
            for (key in arrayOf("list", "sort", "user")) intent.extras?.get(key)?.let { go.put(key, it) }
            DispatchRunnable(go, this, Ref.BooleanRef(), 1).run()
        }
        // This check is separate from the branches above, so it can run together with any of them.
        // The launch is tied to lifecycleScope and is cancelled when the activity is destroyed.
        if (intent.getBooleanExtra("credential", false)) {
            val name = intent.getStringExtra("name") ?: ""
            val password = intent.getStringExtra("password") ?: ""
            if (!name.isBlank() && !password.isBlank()) {
                lifecycleScope.launch { createPassword(name, password, this@MainActivity) }
            }
        }
    }

    /**
     * Drops the view references so they do not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragmentFrame = null
        menuView = null
    }

    /**
     * Does nothing when the input fragment is gone; the type takes effect on its next send.
     */
    fun setTextareaMode(chatType: Int) {
        val inputFragment = inputFragmentRef.get()
        if (null != inputFragment) {
            inputFragment.chatType = chatType
        }
    }

    /**
     * Each call builds a new PageItemsView and replaces whatever the container held; a null list
     * gives an empty menu. The minimum height copies the retry button's measured height, which is
     * 0 if that button has not been measured yet.
     */
    fun showMenu(menuItems: ArrayList<PageItem>?) {
        menuView = PageItemsView(this, menuItems ?: ArrayList())
        val defaultColor = SpacesChatsApp.color(R.color.panel_bg)
        menuView!!.background = ColorDrawable(defaultColor)
        binding.menuContainer.visibility = View.VISIBLE
        binding.menuContainer.minimumHeight = binding.retryButton.measuredHeight
        binding.menuContainer.removeAllViews()
        binding.menuContainer.addView(menuView)
        binding.bottomBar.visibility = View.VISIBLE
    }

    companion object {
        val sectionTitles: HashMap<Int, String>

        /**
         * Builds one enabled item per id, in the given order, using the id as the item key. For
         * example, [5, 9] gives the settings and logout items. An id missing from the map gets a
         * null title.
         */
        fun toMenuItems(menuItemIds: ArrayList<Int>): ArrayList<PageItem> {
            val menuItems = ArrayList<PageItem>()
            for (key in menuItemIds) {
                val title = sectionTitles[key]
                menuItems.add(PageItem(title, key, null, true))
            }
            return menuItems
        }

        val BADGE_SIZE = AppUtils.dpToPxInt(9)

        /**
         * The titles are resolved once, when the companion is first used, so they keep the strings
         * of the locale active at that moment.
         */
        init {
            AppUtils.dpToPxInt(10)
            sectionTitles = hashMapOf(
                1 to SpacesChatsApp.string(R.string.contacts_and_groups),
                2 to SpacesChatsApp.string(R.string.contacts_and_groups),
                3 to SpacesChatsApp.string(R.string.new_contacts),
                4 to SpacesChatsApp.string(R.string.favorites),
                5 to SpacesChatsApp.string(R.string.settings),
                6 to SpacesChatsApp.string(R.string.journal),
                7 to SpacesChatsApp.string(R.string.another_chats),
                8 to SpacesChatsApp.string(R.string.greetings_status),
                9 to SpacesChatsApp.string(R.string.logout)
            )
        }
    }
}
