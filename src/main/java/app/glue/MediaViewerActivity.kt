/*
 * Hosts the app's screens in a base layout with a content container (topContainer) and a viewer
 * container. It can show pictures or videos in a full-screen fragment tagged "viewer", which takes
 * the place of the content until back or closeOverlay restores it. pictureViewerOpen and
 * videoViewerOpen record that state and steer the options menu, touch handling, configuration
 * changes and back handling. The lifecycle methods register the activity with ListenerRegistry and
 * the app instance, send the BECAME_ACTIVE and BECAME_INACTIVE broadcasts, bind GCMService, and
 * refresh the header fragment's counters. Notices go to a snackbar on topContainer, and downloads
 * wait in pendingCallbacks for a storage permission answer.
 */
package app.glue

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.TopPanelCountersModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.ResolutionModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.services.GCMService
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment

import activities.FragmentHost
import app.dispatch.ActionDispatcher
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.attach.SessionManager
import app.attach.WeakRefKey
import app.auth.PostLoginTask
import badges.BadgeUpdater
import callbacks.CompletionCallback
import app.chat.async.ContactTask2
import app.chat.async.ResponseHandler
import app.chat.format.CodeEntryView
import app.chat.format.LastDigitsView
import app.chat.ui.ChatComposerBase
import app.chat.ui.MediaPagerFragment
import app.chat.ui.PictureFragment
import app.chat.ui.PictureViewerFragment
import app.chat.ui.ProfileHeaderFragment
import app.chat.ui.VideoPlayerFragment
import app.chats.async.FragmentTask
import config.AppConfig
import app.core.DispatchRunnable
import app.dispatch2.ActionRunnable
import app.drm.IconCountStore
import notifications.AppEventsUploader
import app.lambdas.CaseLambda
import app.links.LinkAction
import app.media.PlaylistPlayer
import app.media.VideoSurfaceCallback
import app.multi.DelegatingHelper
import app.navigation.ChatNavigator
import playback.AnalyticsManager
import app.process.ServiceBinding
import app.upload.ViewActionTask
import app.upload.RequestParams
import app.attach.AppUtils
import app.util.TextRunnable
import h8.j as ChatItem

import com.bumptech.glide.e_2

import org.json.JSONException
import org.json.JSONObject

import java.lang.ref.WeakReference

/**
 * The class is abstract, so only subclasses are created. As an EventListener it receives, through
 * onEvent, the two events that onCreate registers.
 */
@SuppressLint("RestrictedApi")
abstract class MediaViewerActivity : FragmentHost(), EventListener {

    companion object {
        /**
         * Fallback resolution index that showVideoViewer uses when the preferences hold no
         * "current_resolution"; it is clamped to the video's last resolution like any saved index.
         */
        const val DEFAULT_MODE = 0

        // Opens activity's picture viewer on picture, paging through the pictures of list.
        @JvmStatic
        fun openPictureViewer(activity: MediaViewerActivity, list: ArrayList<*>, picture: PictureModel, mode: Int) =
            activity.showPictureViewer(ArrayList(list.filterIsInstance<PictureModel>()), picture, mode)
        /**
         * For this event, onEvent reads args[0] as an HTML string and shows it as plain text in a
         * snackbar.
         */
        private const val EVENT_COMMAND = 61
        /**
         * For this event, onEvent reads args[0] and args[1] as Ints and passes them to the header
         * fragment's onBadgeCountChanged.
         */
        private const val EVENT_UNREAD_COUNTERS = 64
    }

    /**
     * Holds the subclass's content, because both setContentView overrides put views here. It is
     * hidden while a viewer is shown and null after onDestroy, and the message methods do nothing
     * while it is null.
     */
    @JvmField
    var topContainer: FrameLayout? = null

    /**
     * Receives the "viewer" fragment. showFragmentContainer makes it visible and closeOverlay sets
     * it back to GONE.
     */
    @JvmField
    var viewerContainer: FrameLayout? = null

    /**
     * Header fragment, created by ensureActionBarFragment, that the top panel counters fill
     * through update and fillActionBar. Every caller checks it for null, because onCreate creates
     * it only when the theme or a missing action bar calls for it.
     */
    var actionBarFragment: ProfileHeaderFragment? = null
    /**
     * Visibility of the header that hideActionBarFragment saves just before hiding it, so that
     * updateActionBar can put it back.
     */
    var actionBarWasVisible: Boolean = false
    /**
     * The only storage behind navController and navigation_manager; setting either property
     * replaces it. onBackPressed pops this controller before it falls back to the fragment back
     * stack.
     */
    var requestManager: NavController? = null

    /** The nav controller of the activity's nav host, under the names its screens use. */
    var navController: NavController?
        get() = requestManager
        set(value) {
            requestManager = value
        }
    var navigation_manager: NavController?
        get() = requestManager
        set(value) {
            requestManager = value
        }
    /**
     * Starts as the activity's title in onCreate and is replaced by each setTitle call.
     */
    var titleText: CharSequence? = null
    /**
     * When true, onResume pauses the playlist's current track before it shows the track.
     */
    var pauseMusicOnResume: Boolean = false
    /**
     * Weak references that closeOverlay walks in order. The first live composer whose
     * resetAndDismiss returns true stops the walk and consumes the back press.
     */
    var composerRefs: ArrayList<WeakRefKey>? = null
    /**
     * The two viewer flags are set by showPictureViewer and showVideoViewer and cleared only by
     * closeOverlay. While either is true, the menu, touches and configuration changes are handled
     * for the viewer.
     */
    var pictureViewerOpen: Boolean = false
    var videoViewerOpen: Boolean = false
    /**
     * Set by showFragmentContainer when a viewer opens, from whether the header was missing or
     * GONE. closeOverlay brings the header back only when this is false.
     */
    var actionBarHidden: Boolean = false
    /**
     * True only while a picture viewer opened with mode 19 is shown; onPrepareOptionsMenu then
     * hides the item it holds as menuItemADownload for pictures and videos alike.
     */
    var restrictedMode: Boolean = false
    /**
     * Wraps a GestureDetector whose gesture and double-tap listener is one SwipeBackListener.
     * Touches reach it only while a viewer is open.
     */
    var gestureHelper: DelegatingHelper? = null
    /**
     * dispatchTouchEvent recomputes this before each touch while a viewer is open; it is false for
     * videos.
     */
    var zoomed: Boolean = false
    /**
     * The last snackbar shown. showSnackbar dismisses it before it shows a new one, so only one is
     * on screen at a time.
     */
    var snackbar: Snackbar? = null
    /**
     * Each of these three views has a flag beside it. The matching release method removes the view
     * from its parent only while that flag is true.
     */
    var pendingTaskL: View? = null
    var hasPendingTaskL: Boolean = false
    /**
     * lastDigitsShown reads and writes the flag beside this view.
     */
    var pendingTask: LastDigitsView? = null
    var hasPendingTask: Boolean = false
    /**
     * hasPendingAuthTask reads and writes the flag beside this view.
     */
    var pendingAuthTask: CodeEntryView? = null
    var hasPendingAuth: Boolean = false

    /** The flags under the names the posted tasks use: the last-digits form is pendingTask. */
    var hasPendingAuthTask: Boolean
        get() = hasPendingAuth
        set(value) {
            hasPendingAuth = value
        }
    var lastDigitsShown: Boolean
        get() = hasPendingTask
        set(value) {
            hasPendingTask = value
        }
    /**
     * Keyed by permission request code. Here only code 2 is stored, just before the permission
     * request, and it is removed when that request is granted. After a denial the entry stays
     * until a later put for code 2 replaces it.
     */
    val pendingCallbacks: HashMap<Int, CompletionCallback> = HashMap()
    // The same table, under the name the download buttons use.
    val fragmentCache: HashMap<Int, CompletionCallback>
        get() = pendingCallbacks
    /**
     * One reference serves both trackPlayerRef and playerRef, so assigning trackPlayerRef changes
     * what playerRef returns. It refers to nothing until a value is assigned.
     */
    var weakRef: WeakReference<Any?> = WeakReference(null)
    // The track player bar shown on this screen, which the notification's Remove takes away.
    var trackPlayerRef: WeakReference<Any?>
        get() = weakRef
        set(value) {
            weakRef = value
        }
    val playerRef: WeakReference<Any?>
        get() = weakRef
    /**
     * True until the end of the first onResume, then false for the rest of the activity's life.
     */
    var firstResume: Boolean = true
    // Set by a screen where a horizontal fling must not close it.
    @JvmField
    var swipeDisabled: Boolean = false
    /**
     * onStart binds it and onStop unbinds it, so it is bound only between those two calls.
     */
    val serviceConnection: ServiceBinding = ServiceBinding(1, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both registrations are undone together by the one removeListener call in onDestroy.
        ListenerRegistry.addListener(this, EVENT_COMMAND)
        ListenerRegistry.addListener(this, EVENT_UNREAD_COUNTERS)
        titleText = this.title
        if (supportActionBar != null) {
            supportActionBar!!.subtitle
        }
        // Calls super because this class's own setContentView overrides put views into
        // topContainer, which is still null at this point; the base layout must first go on the
        // window so the two containers can be found.
        super.setContentView(2131558444)
        topContainer = findViewById<FrameLayout>(2131362234)
        viewerContainer = findViewById<FrameLayout>(2131363104)
        val res = TypedValue()
        // The header fragment is used when there is no support action bar or when the theme's
        // useHeaderFragment resolves to a nonzero value. In that case the action bar is hidden and
        // the header takes its place.
        val found = theme.resolveAttribute(com.alladex.app.cyrinex.R.attr.useHeaderFragment, res, true)
        if (supportActionBar == null || (found && res.data != 0)) {
            val profilePage = Bundle()
            val p0 = intent
            // The header receives the launching intent's "action_bar_hidden" extra, which is false
            // when the intent does not have it.
            profilePage.putBoolean("action_bar_hidden", p0.getBooleanExtra("action_bar_hidden", false))
            ensureActionBarFragment(profilePage)
            supportActionBar?.hide()
        }
        if (supportActionBar != null) {
            supportActionBar?.setLogo(2131231252)
            supportActionBar?.setDisplayOptions(11)

            val backgroundColor: Int
            // With valid login data the bar's color comes from the top panel counters' color
            // string; without it, a fixed app color is used.
            if (SessionManager.instance().hasValidLoginData()) {
                val accounts = SpacesChatsApp.instance!!
                backgroundColor = Color.parseColor(accounts.topPanelCounters!!.color)
            } else {
                backgroundColor = AppUtils.getColor(2131099721)
            }
            val bar = supportActionBar
            if (bar != null) {
                bar.setBackgroundDrawable(ColorDrawable(backgroundColor))
            }
        }
        // One listener serves both the gesture detector and its double-tap callbacks, and the
        // detector is taken from the helper's delegate.
        val listener = SwipeBackListener(this)
        val gestureDetector = DelegatingHelper(this, listener)
        (gestureDetector.delegate as GestureDetector).setOnDoubleTapListener(listener)
        gestureHelper = gestureDetector
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = getMenuInflater()
        menuInflater.inflate(2131689476, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Hides any progress dialog and unregisters the activity from the app instance and
     * ListenerRegistry, then drops the view and fragment references.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.hideProgress()

        val main = SpacesChatsApp.instance
        main!!.unregisterCallback(this)
        // The events registered in onCreate go with the activity.
        ListenerRegistry.removeListener(this)

        // Once these are null, the message and release methods find nothing to act on, and a later
        // setContentView(Int) would fail on the null topContainer.
        topContainer = null
        viewerContainer = null
        actionBarFragment = null
        pendingAuthTask = null
        pendingTask = null
    }

    /**
     * Final, so subclasses cannot change it. A new intent first refreshes the header counters.
     */
    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val fragment = actionBarFragment
        if (fragment != null) {
            val instance = SpacesChatsApp.instance
            val counters = instance!!.topPanelCounters!!
            counters.update(fragment)
        }
        // Acts only when both extras are true. The shared text is posted as TextRunnable kind 3,
        // and an onAction request with Type 430 is executed.
        if (intent.getBooleanExtra("is_share_intent", false) &&
            intent.getBooleanExtra("copy_to_clipboard", false)
        ) {
            val extra = intent.getCharSequenceExtra("android.intent.extra.TEXT")
            AppUtils.postToMainThread(TextRunnable(3, extra))
            // The request's result and error go to the ResponseHandler handlers set below, and
            // nothing here waits for its outcome.
            val typeRequestParams = RequestParams()
            typeRequestParams.add("Type", 430)
            val request: ApiRequest = e_2.L(e_2.t("api/common"), "onAction", typeRequestParams)
            request.onResult = ResponseHandler.SilentFifthHandler
            request.onError = ResponseHandler.SilentSixthHandler
            request.execute()
        }
    }

    /**
     * Outside a viewer, home runs onBackPressed and returns true, while every other item goes to
     * super. Inside a viewer, home also goes back, and the two viewer items act on the currently
     * shown picture or video.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This branch handles the item that onPrepareOptionsMenu holds as menuItemAShare: it finds
        // the link of the current item and hands it to a PostLoginTask.
        if (!(this.pictureViewerOpen || this.videoViewerOpen)) {
            if (item.itemId == android.R.id.home) onBackPressed() else return super.onOptionsItemSelected(
                item
            )
            return true
        }
        val idMenu = item.itemId
        if (idMenu == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (idMenu == 2131362224) {
            val localFragment = getViewerFragment()
            // Any failure to get a link, such as a missing fullLink, a fragment of another type, a
            // missing video, a missing player holder or a bad resolution index, returns super's
            // result, and no task is created.
            val link: String = try {
                if (localFragment is PictureViewerFragment) {
                    localFragment.getCurrentPicture().fullLink!!
                } else {
                    if (localFragment !is MediaPagerFragment) {
                        throw Exception()
                    }
                    var videoLink: String? = null
                    // Example: if resolutionIndex is 1 and the video has one resolution, get
                    // throws, videoLink stays null, and the !! below throws into the outer catch,
                    // which returns super's result.
                    try {
                        val localVideoModel = localFragment.getCurrentVideo()!!
                        val resolutions: ArrayList<ResolutionModel> = localVideoModel.resolutions
                        val holder = localFragment.parentRef.get()!!
                        videoLink = resolutions.get((holder as VideoPlayerFragment).resolutionIndex).link
                    } catch (e: Exception) {
                    }
                    videoLink!!
                }
            } catch (e: Exception) {
                return super.onOptionsItemSelected(item)
            }
            // Picture links go to a PostLoginTask with the URI only, while video links below also
            // receive a file name.
            if (localFragment is PictureViewerFragment) {
                // Below API 31 the write-storage permission is checked first. If it is granted,
                // the task completes at once; otherwise the task waits under request code 2.
                if (Build.VERSION.SDK_INT < 31) {
                    val permissions =
                        e_2.I("android.permission.WRITE_EXTERNAL_STORAGE")
                    val uri = Uri.parse(link)
                    val taskA = PostLoginTask(this, uri)
                    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == 0 }) {
                        taskA.complete()
                    } else {
                        // The task is stored before the request so that onRequestPermissionsResult
                        // can find it. A second request before an answer replaces the first task.
                        this.pendingCallbacks.put(2, taskA)
                        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 2)
                    }
                } else {
                    val uri = Uri.parse(link)
                    PostLoginTask(this, uri).complete()
                }
            } else if (localFragment is MediaPagerFragment) {
                if (Build.VERSION.SDK_INT < 31) {
                    val permissions =
                        e_2.I("android.permission.WRITE_EXTERNAL_STORAGE")
                    val uri = Uri.parse(link)
                    // The file name is the current video's title plus ".mp4", so both the video
                    // and its title must be non-null here.
                    val taskA = PostLoginTask(
                        this,
                        uri,
                        localFragment.getCurrentVideo()!!.title!! + ".mp4"
                    )
                    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == 0 }) {
                        taskA.complete()
                    } else {
                        this.pendingCallbacks.put(2, taskA)
                        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 2)
                    }
                } else {
                    val uri = Uri.parse(link)
                    PostLoginTask(
                        this,
                        uri,
                        localFragment.getCurrentVideo()!!.title!! + ".mp4"
                    ).complete()
                }
            }
        } else if (idMenu == 2131362142) {
            // This branch handles the item held as menuItemADownload. It dispatches the current
            // item's type with a CaseLambda: kind 24 carries the picture fragment and kind 25
            // carries the video model. It does nothing when no video is current.
            val localFragment = getViewerFragment()
            if (localFragment is PictureViewerFragment) {
                ActionDispatcher.dispatch(
                    localFragment.getCurrentPicture().type,
                    CaseLambda(24, localFragment)
                )
            } else if (localFragment is MediaPagerFragment) {
                val localVideoModel = localFragment.getCurrentVideo()
                if (localVideoModel != null) {
                    ActionDispatcher.dispatch(
                        localVideoModel.type,
                        CaseLambda(25, localVideoModel)
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unregisters the activity from the app instance before broadcasting that it became inactive.
     */
    override fun onPause() {
        super.onPause()

        val app = SpacesChatsApp.instance!!
        app.unregisterCallback(this)

        val intent = Intent()
        // The broadcast is sent with the app's ACCESS_DATA permission, so only receivers holding
        // that permission get it; onResume sends the matching BECAME_ACTIVE.
        intent.setAction(app.getPackageName() + ".BECAME_INACTIVE")
        app.sendBroadcast(intent, "com.alladex.app.cyrinex.permission.ACCESS_DATA")
        // Removes the view held in pendingTaskL, if its flag is set, and lets an open video pager
        // notify its parent before the activity leaves the foreground.
        releasePendingTaskL()
        val localFragment = getViewerFragment()
        if (localFragment is MediaPagerFragment) {
            localFragment.notifyParent()
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Outside a viewer, both items are hidden. In a picture viewer the share item is shown, and
     * the download item is shown only for a picture that is not isMy() when restrictedMode is off.
     * A video viewer works the same way, except that a missing current video also counts as not
     * the user's. Any other viewer fragment hides both items. Each item is checked for null
     * because the menu may not contain it.
     */
    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuItemADownload = menu.findItem(2131362142)
        val menuItemAShare = menu.findItem(2131362224)
        if (!(this.pictureViewerOpen || this.videoViewerOpen)) {
            if (menuItemADownload != null) {
                menuItemADownload.isVisible = false
            }
            if (menuItemAShare == null) {
                return true
            }
            menuItemAShare.isVisible = false
            return true
        } else {
            val localFragment = getViewerFragment()
            if (localFragment is PictureViewerFragment) {
                if (menuItemADownload != null) {
                    // Example: a picture whose isMy() is true hides the download item, and so does
                    // any picture while restrictedMode is true.
                    menuItemADownload.isVisible = (!localFragment.getCurrentPicture().isMy() && !restrictedMode)
                }
                if (menuItemAShare == null) {
                    return true
                }
                menuItemAShare.isVisible = true
                return true
            }
            if (localFragment is MediaPagerFragment) {
                if (menuItemADownload != null) {
                    val localVideoModel = localFragment.getCurrentVideo()
                    menuItemADownload.isVisible =
                        (localVideoModel == null || !localVideoModel.isMy) && !restrictedMode
                }
                if (menuItemAShare == null) {
                    return true
                }
                menuItemAShare.isVisible = true
                return true
            }
            if (menuItemADownload != null) {
                menuItemADownload.isVisible = false
            }
            if (menuItemAShare == null) {
                return true
            }
            menuItemAShare.isVisible = false
            return true
        }
    }

    /**
     * Only request code 2 with a first grant result of 0 runs the stored task, and the task is
     * removed from the table as it runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2 && grantResults.size > 0 && grantResults[0] == 0) {
            val remove = this.pendingCallbacks.remove(2)
            if (remove != null) {
                remove.complete()
            }
        }
    }

    /**
     * Runs the resume steps in order: header visibility, counters, badge reset, the open request,
     * registration as current and pending callback, the active broadcast, music state and offline
     * notification counts.
     */
    override fun onResume() {
        super.onResume()

        // Screens other than MainActivity show the header when login data is valid and hide it
        // otherwise; MainActivity skips this step.
        if (this !is MainActivity) {
            if (SessionManager.instance().hasValidLoginData()) {
                val actionbarFragment = actionBarFragment
                if (actionbarFragment != null && actionbarFragment.view != null) {
                    actionbarFragment.requireView().setVisibility(View.VISIBLE)
                }
            } else {
                hideActionBarFragment()
            }
        }

        val actionbarFragment = actionBarFragment
        if (actionbarFragment != null) {
            val instance = SpacesChatsApp.instance!!
            instance.topPanelCounters!!.update(actionbarFragment)
        }

        val tracker = SpacesChatsApp.instance!!
        // A null current callback means no activity had registered as current yet. In that case
        // the top counters are cleared and the badge is set to the number of entries left in
        // counts. A SecurityException from this is ignored, and the events are flushed either way.
        if (tracker.getCurrentCallback() == null) {
            try {
                if (IconCountStore.instance == null) {
                    IconCountStore.instance = IconCountStore(2)
                }
                val iconcounter = IconCountStore.instance
                iconcounter!!.clearTopCounters()

                val instance = SpacesChatsApp.instance
                if (IconCountStore.instance == null) {
                    IconCountStore.instance = IconCountStore(2)
                }
                val notificationcount = IconCountStore.instance
                BadgeUpdater.setCount(instance,
                    (notificationcount!!.counts as HashMap<*, *>).size
                )
            } catch (e: SecurityException) {
            }
            AppEventsUploader.flush()
        }
        // The onAppOpen request runs only while memoryTrimmed is false on the app instance, and
        // the flag is set to true just after. A later resume of any screen therefore skips it for
        // as long as that instance lives.
        if (!tracker.memoryTrimmed) {
            val request = RequestParams()
            e_2.L(e_2.t("api/common"), "onAppOpen", request).execute()
        }
        tracker.memoryTrimmed = true
        // onEvent depends on these two references to choose which activity shows a command
        // message.
        tracker.currentCallbackRef = WeakReference(this)
        tracker.pendingCallbackRef = WeakReference(this)
        val intent = Intent()
        intent.setAction(SpacesChatsApp.instance!!.packageName + ".BECAME_ACTIVE")
        tracker.sendBroadcast(intent, "com.alladex.app.cyrinex.permission.ACCESS_DATA")

        val player: PlaylistPlayer = PlaylistPlayer.getInstance()
        val playlist: PlaylistModel? = player.playlist
        var trackmodel: MusicTrackModel? = null

        // A track is looked up only while a playlist exists and trackIndex is at least 0;
        // otherwise no player UI is shown.
        if (playlist != null && player.trackIndex >= 0) {
            trackmodel = playlist.getTrack(player.trackIndex)
        }

        if (trackmodel != null) {
            // Pausing also queues the pause script, but only while the playlist is set and
            // trackIndex is above -1.
            if (this.pauseMusicOnResume) {
                val pausePlayer = PlaylistPlayer.getInstance()
                val pausePlaylist = pausePlayer.playlist
                if (pausePlaylist != null) {
                    val currentTrack = pausePlaylist.getTrack(pausePlayer.trackIndex)
                    if (currentTrack != null) {
                        pausePlayer.playlist?.pause(currentTrack)
                        if (pausePlayer.playlist != null && pausePlayer.trackIndex > -1) {
                            pausePlayer.queuePauseScript()
                        }
                    }
                }
            }

            this.updatePlaybackState(trackmodel)

            trackmodel.show()
        }
        PlaylistPlayer.getInstance()
        // The stored value is a JSON object of type keys and counts. Example: {"3":2,"7":1} adds
        // Type3=2 and Type7=1 to one androidNotificationShow request.
        val strOfflineCount = applicationContext.getSharedPreferences(AppConfig.PREFS_NAME, 0)
            .getString("offlineNotificationCount", null)

        if (strOfflineCount != null) {
            try {
                val request = RequestParams()
                val jsonobj = JSONObject(strOfflineCount)

                val jsonit = jsonobj.keys()
                while (jsonit.hasNext()) {
                    val next = jsonit.next()
                    request.add("Type$next", jsonobj.getInt(next))
                }
                e_2.L(e_2.t("api/common"), "androidNotificationShow", request).execute()
                // The preference is removed only after the request has started without a
                // JSONException. A value that does not parse is kept and tried again on the next
                // resume.
                applicationContext.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit()
                    .remove("offlineNotificationCount").apply()
            } catch (e: JSONException) {
            }
        }
        if (this.firstResume) {
            this.firstResume = false
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Binds GCMService with its ACTION_START action through serviceConnection each time the
     * activity starts; onStop unbinds it.
     */
    final override fun onStart() {
        super.onStart()
        val start_intent = Intent(this, GCMService::class.java)
        start_intent.setAction(GCMService.ACTION_START)
        bindService(start_intent, this.serviceConnection, 1)
    }

    /**
     * Unregisters from the app instance as onPause does, then unbinds the connection that onStart
     * bound.
     */
    final override fun onStop() {
        super.onStop()

        SpacesChatsApp.instance!!.unregisterCallback(this)

        unbindService(this.serviceConnection)
    }

    /**
     * While a viewer is open, touches that reach the activity go only to the gesture detector, and
     * the result is false when there is no helper or when the detector does not consume the touch.
     */
    final override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!this.pictureViewerOpen && !this.videoViewerOpen) {
            return super.onTouchEvent(event)
        }
        val helper = this.gestureHelper
        return helper != null && (helper.delegate as GestureDetector).onTouchEvent(event)
    }

    /**
     * The title is kept in titleText even without an action bar, and the action bar gets it only
     * when one exists.
     */
    final override fun setTitle(title: CharSequence) {
        titleText = title
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(titleText)
        }
    }

    final override fun onActivityReenter(i: Int, data: Intent) {
        super.onActivityReenter(i, data)
    }

    /**
     * Back is tried in this order: an open overlay, then popping the nav controller, then the
     * special case for a task root, and finally super.
     */
    override fun onBackPressed() {
        if (!this.closeOverlay()) {
            val requestManager = this.requestManager
            if (requestManager == null || !requestManager.popBackStack()) {
                val count = supportFragmentManager.backStackEntryCount
                val currentFragment = ChatNavigator.currentFragment(supportFragmentManager)
                // The special case applies only to the task's root activity with an empty fragment
                // back stack whose current fragment is not a WelsarixFragment; every other case
                // goes to super.
                if (this.isTaskRoot() && count == 0 && currentFragment !is WelsarixFragment) {
                    // The main screen navigates to destination 2131362954, popping up to and
                    // including 2131362632, and stays open. Other screens navigate without popping
                    // and then finish. Both navigate only when a nav controller exists.
                    if (this is MainActivity) {
                        val manager = this.requestManager
                        if (manager != null) {
                            val pair = "welsarix" to true
                            // The name comes from the intent's "name" extra, or from the session
                            // user's name when the extra is missing, and may still be null.
                            val name = (this as MainActivity).intent.getStringExtra("name") ?: run {
                                val sessionUser: SessionUserModel? =
                                    SpacesChatsApp.instance!!.getSessionUser()
                                sessionUser?.name
                            }
                            ChatNavigator.navigate(
                                manager, 2131362954,
                                bundleOf(pair, "name" to name),
                                NavOptions.Builder().setPopUpTo(2131362632, true).build()
                            )
                        }
                    } else {
                        val manager = this.requestManager
                        if (manager != null) {
                            val pair = "welsarix" to true
                            val name = intent.getStringExtra("name") ?: run {
                                val sessionUser: SessionUserModel? =
                                    SpacesChatsApp.instance!!.getSessionUser()
                                sessionUser?.name
                            }
                            ChatNavigator.navigate(
                                manager,
                                2131362954,
                                bundleOf(pair, "name" to name)
                            )
                        }
                        // A screen other than MainActivity finishes here even when it has no nav
                        // controller to navigate with.
                        finish()
                    }
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Acts only for an open video viewer whose pager exists and whose current player fragment can
     * still be reached.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this.pictureViewerOpen || this.videoViewerOpen) {
            val localFragment = this.getViewerFragment()
            if (localFragment is MediaPagerFragment) {
                if (localFragment.pager != null) {
                    val holder = localFragment.parentRef.get() as VideoPlayerFragment?
                    if (holder != null) {
                        val surfaceview: VideoSurfaceCallback? = holder.player
                        // The video size is read only when the player exists and is not looping.
                        // An IllegalStateException from the player gives an empty Point, so the
                        // size stays 0 by 0.
                        val empty = surfaceview?.let {
                            val point = Point()
                            val player = it.player
                            if (player != null && !it.looping) {
                                try {
                                    point.x = player.videoWidth
                                    point.y = it.player!!.videoHeight
                                    return@let point
                                } catch (e: IllegalStateException) {
                                    return@let Point()
                                }
                            } else {
                                return@let point
                            }
                        } ?: run { Point() }

                        // The size counts as known when either dimension is nonzero; for example,
                        // 0 by 720 gives 720 and posts DispatchRunnable kind 20 on the surface.
                        // ContactTask2 is posted with the paused state in every case.
                        if ((empty.x or empty.y) != 0 && holder.videoSurface != null) {
                            holder.videoSurface!!.post(
                                DispatchRunnable(
                                    holder,
                                    empty,
                                    newConfig,
                                    20
                                )
                            )
                        }
                        val paused = holder.paused
                        AppUtils.postToMainThread(ContactTask2(paused, holder, newConfig))
                    }
                }
            }
        }
    }

    /**
     * Runs before any child view receives the touch. While a viewer is open, it first updates
     * zoomed, and a touch that the gesture detector consumes goes no further.
     */
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (pictureViewerOpen || videoViewerOpen) {
            val fragment = getViewerFragment()
            if (fragment is PictureViewerFragment) {
                val picFrag = fragment.fragmentRef.get() as PictureFragment?
                val img: ImageView? = if (picFrag != null) {
                    // The first non-null of the zoom image, the GIF view and the animation view is
                    // used. zoomed is true only when that view is a ChatItem whose currentZoom is
                    // not 1.0f.
                    picFrag.zoomImage ?: picFrag.gifView ?: picFrag.animationView
                } else {
                    null
                }
                zoomed = img is ChatItem && img.currentZoom != 1.0f
            } else {
                zoomed = false
            }
            val gestureHelper = gestureHelper
            if (gestureHelper != null &&
                (gestureHelper.delegate as GestureDetector).onTouchEvent(ev)
            ) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true after starting AuthenticatorActivity and finishing this one, so callers should
     * stop their work. It returns false while login data is valid.
     */
    fun redirectToAuthIfLoggedOut(): Boolean {
        if (!SessionManager.instance().hasValidLoginData()) {
            val intent = Intent(this, AuthenticatorActivity::class.java)
            intent.setFlags(268468224)
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    /** The same check, under the name the main screen calls it by. */
    fun requireAuthentication(): Boolean = redirectToAuthIfLoggedOut()
    fun redirectIfNeeded(): Boolean = redirectToAuthIfLoggedOut()

    /** The commands waiting for a permission answer, keyed by request code, as the mail screen names them. */
    val permissionActions: HashMap<Int, CompletionCallback>
        get() = pendingCallbacks

    /** Back goes first to what the shown screen has open over it (composer panels, a viewer). */
    fun onFragmentBackPressed(): Boolean = closeOverlay()

    /** The request's notices: a message in the snackbar, with a link when one is given. */
    fun showAlert(duration: Int, text: String, goUrl: String) = showMessageWithLink(duration, text, goUrl)

    /**
     * Shows the app's one progress dialog, owned by this activity, with the text (or the loading
     * string when empty); the posted toggle shows it and closes it after 20 s if nothing else does.
     */
    fun showLoading(text: String) {
        AppUtils.hideProgress()
        val dialog = android.app.ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setMessage(if (text.isEmpty()) getText(com.alladex.app.cyrinex.R.string.loading) else text)
        dialog.setOwnerActivity(this)
        AppUtils.progressDialog = dialog
        AppUtils.postToMainThread(AppUtils.dismissRunnable)
    }

    fun hideLoading() = AppUtils.hideProgress()

    // The browser's hooks (BrowserWebClient, BrowserChromeClient) on the screen that shows it and on
    // the current screen: a finished page ends any progress shown for it, a page of the payment
    // site hides the action bar while it is open, and each finished page refreshes the menu.
    open fun onPageLoaded() = hideLoading()

    open fun onExternalPageOpened() {
        supportActionBar?.hide()
    }

    open fun onExternalPageClosed(result: Any?) {
        supportActionBar?.show()
    }

    open fun refreshUi() = invalidateOptionsMenu()

    /** The page shows another account than the app's; the session check that follows switches it. */
    open fun onSessionMismatch() = refreshUi()

    // The progress overlay (app.dispatch2.ActionRunnable kind 14): the content root it covers, the
    // overlay itself, and whether one is shown.
    val rootGroup: android.view.ViewGroup? get() = findViewById(android.R.id.content)
    var progressView: android.view.View? = null
    var progressShown = false
    fun showProgress(text: String) = showLoading(text)

    /** Dismisses the dialog fragments this activity shows, before a notice replaces them. */
    fun closeDialogs() {
        // Once the state is saved, nothing is dismissed. Otherwise every DialogFragment in this
        // activity's fragment manager is dismissed.
        if (supportFragmentManager.isStateSaved) {
            return
        }
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is androidx.fragment.app.DialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    fun showMessage(duration: Int, text: String, goUrl: String) = showMessageWithLink(duration, text, goUrl)

    // A plain notice: the default duration and no link.
    // The screen's fragment on show (the nav host's top one), null while it shows none.
    val currentMedia: androidx.fragment.app.Fragment?
        get() = ChatNavigator.currentFragment(supportFragmentManager)

    fun showMessageWithLink(text: String) = showMessageWithLink(-1, text, "")

    fun showMessage(text: String) = showMessageWithLink(-1, text, "")

    /**
     * Does nothing while topContainer is null. On the main thread the snackbar is shown at once;
     * from another thread, FragmentTask kind 5 carries the text, duration and link to the UI
     * thread.
     */
    fun showMessageWithLink(duration: Int, text: String, goUrl: String) {
        if (topContainer != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showSnackbar(duration, text, goUrl)
            } else {
                AppUtils.runOnUiThread(FragmentTask(this, text, duration, goUrl, 5))
            }
        }
    }

    /**
     * ID is the link for the action. An empty ID gives a snackbar without an action.
     */
    fun showSnackbar(duration: Int, str: String, ID: String) {
        val layout = topContainer
        if (layout != null) {
            snackbar?.dismiss()
            val last_snackbar = Snackbar.make(layout, str, duration)
            val snackbar_color = AppUtils.getColor(2131099765)
            val snackbar_layout = last_snackbar.view as ViewGroup
            val snackbar_layout_child = snackbar_layout.getChildAt(0) as SnackbarContentLayout
            val snackbar_layout_child_message = snackbar_layout_child.messageView

            // The snackbar's first child is cast to SnackbarContentLayout so its message text can
            // be recolored and allowed up to 7 lines.
            snackbar_layout_child_message.setTextColor(snackbar_color)
            (snackbar_layout.getChildAt(0) as SnackbarContentLayout).messageView.setMaxLines(7)

            if (!TextUtils.isEmpty(ID)) {
                last_snackbar.setAction(2132017806, LinkAction(ID))
            }
            last_snackbar.show()
            snackbar = last_snackbar
        }
    }

    /**
     * Unread-counter events go to the header fragment, if there is one. Command events show a
     * message, and any other event number is ignored.
     */
    override fun onEvent(i: Int, vararg args: Any?) {
        if (i != EVENT_COMMAND) {
            if (i == EVENT_UNREAD_COUNTERS) {
                val actionbarFragment = actionBarFragment
                actionbarFragment?.onBadgeCountChanged(args[0] as Int, args[1] as Int)
            }
        } else {
            // Example: while another activity is current, this one returns. While none is current,
            // only the activity stored as pending goes on.
            val instance = SpacesChatsApp.instance!!
            // Only the current activity, or the pending one when none is current, shows the message
            if (this != instance.getCurrentCallback()) {
                if (instance.getCurrentCallback() != null) {
                    return
                }
                if (this != instance.pendingCallback) {
                    return
                }
            }
            // The message is shown through the app's pending callback, not through this activity,
            // after the HTML is converted to plain text.
            val pendingCallback = SpacesChatsApp.instance!!.pendingCallback
            if (pendingCallback != null) {
                val command = args[0] as String
                pendingCallback.showMessageWithLink(-1, Html.fromHtml(command, 0).toString(), "")
            }
        }
    }

    /**
     * Off the main thread, it posts ViewActionTask kind 3 to run the work on the main thread and
     * returns. On the main thread, it removes pendingTask only while hasPendingTask is set and a
     * view is held, then clears both.
     */
    fun releasePendingTask() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppUtils.postToMainThread(ViewActionTask(this, 3))
        } else if (hasPendingTask) {
            val task = pendingTask
            if (task != null) {
                AppUtils.removeFromParent(task)
                pendingTask = null
                hasPendingTask = false
            }
        }
    }

    /**
     * Works like releasePendingTask for pendingAuthTask and its flag, posting ViewActionTask kind
     * 4 when called off the main thread.
     */
    fun releasePendingAuth() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppUtils.postToMainThread(ViewActionTask(this, 4))
        } else if (hasPendingAuth) {
            val task = pendingAuthTask
            if (task != null) {
                AppUtils.removeFromParent(task)
                pendingAuthTask = null
                hasPendingAuth = false
            }
        }
    }

    /**
     * Works like the other release methods, posting kind 2 off the main thread. On the main thread
     * it clears only hasPendingTaskL and keeps the pendingTaskL reference.
     */
    fun releasePendingTaskL() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppUtils.postToMainThread(ViewActionTask(this, 2))
        } else if (hasPendingTaskL) {
            val task = pendingTaskL
            if (task != null) {
                AppUtils.removeFromParent(task)
                hasPendingTaskL = false
            }
        }
    }

    /**
     * Returns whether back was consumed. Composer panels are tried first. Without an open viewer,
     * their answer is returned; with a viewer open, the viewer is closed and true is returned
     * whatever the composers did.
     */
    fun closeOverlay(): Boolean {
        val refs = composerRefs
        var consumed = false
        if (refs != null && refs.isNotEmpty()) {
            for (ref in refs) {
                val composer = ref.get() as ChatComposerBase?
                consumed = if (composer != null) {
                    composer.resetAndDismiss()
                } else {
                    false
                }
                if (consumed) {
                    break
                }
            }
        }
        if (!pictureViewerOpen && !videoViewerOpen) {
            return consumed
        }
        // Before the back stack is popped, a video pager notifies its parent and the current
        // picture fragment is told the viewer closed, while the fragments are still reachable.
        val viewerFragment = getViewerFragment()
        if (viewerFragment is MediaPagerFragment) {
            viewerFragment.notifyParent()
        } else if (viewerFragment is PictureViewerFragment) {
            if (viewerFragment.pager != null) {
                val pictureFragment = viewerFragment.fragmentRef.get() as PictureFragment?
                pictureFragment?.onViewerClosed()
            }
        }
        // The viewer is popped only while the state is not saved. The containers, system UI flags
        // and viewer flags below are restored either way.
        if (viewerFragment != null && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack()
        }
        topContainer?.visibility = View.VISIBLE
        viewerContainer?.visibility = View.GONE
        supportActionBar?.hide()
        // The header comes back only if it was visible when the viewer opened, as
        // showFragmentContainer recorded.
        if (!actionBarHidden) {
            ensureActionBarFragment(null)
        }
        // Clears the fullscreen flag below API 30 and the immersive flag on all versions, undoing
        // what the show methods set.
        if (Build.VERSION.SDK_INT < 30) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
        pictureViewerOpen = false
        videoViewerOpen = false
        return true
    }

    /**
     * Shows the action bar with the up arrow, rebuilds the menu, and hides the header fragment
     * while saving its visibility.
     */
    open fun refreshActionBar() {
        supportActionBar?.setDisplayOptions(10)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        invalidateOptionsMenu()
        hideActionBarFragment()
    }

    /**
     * Hides the action bar and gives the header back the visibility that hideActionBarFragment
     * last saved.
     */
    open fun updateActionBar() {
        supportActionBar?.hide()
        val fragment = actionBarFragment
        if (fragment != null && fragment.view != null) {
            fragment.requireView().visibility = if (actionBarWasVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Switches from the content to the viewer container. actionBarHidden is recorded before the
     * header is hidden, because hiding it would otherwise always make the header look hidden.
     */
    fun showFragmentContainer() {
        topContainer?.visibility = View.GONE
        viewerContainer?.visibility = View.VISIBLE
        supportActionBar?.show()
        val fragmentView = actionBarFragment?.view
        actionBarHidden = fragmentView == null || fragmentView.visibility == View.GONE
        hideActionBarFragment()
    }

    /**
     * Does nothing when there is no header or its view does not exist yet. Otherwise it saves
     * whether the view was VISIBLE and then sets it to GONE.
     */
    fun hideActionBarFragment() {
        actionBarFragment?.let {
            it.view?.let {
                actionBarWasVisible = actionBarFragment?.let {
                    it.requireView().visibility == View.VISIBLE
                } == true
                actionBarFragment?.let {
                    it.requireView().visibility = View.GONE
                }
            }
        }
    }

    fun updatePlaybackState(trackModel: MusicTrackModel) {
        if (this.actionBarFragment != null && trackModel.state != 1 && trackModel.state != 0) {
            trackModel.state
        }
    }

    /**
     * Two separate commits remove the old header and add a new one with the "action_bar_fragment"
     * tag. The new header has no arguments, so it does not get the intent's "action_bar_hidden"
     * value.
     */
    fun replaceActionBarFragment() {
        if (actionBarFragment != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.remove(actionBarFragment!!)
            ft.commit()
            actionBarFragment = ProfileHeaderFragment()
            val ft2 = supportFragmentManager.beginTransaction()
            ft2.replace(2131362929, actionBarFragment!!, "action_bar_fragment")
            ft2.commit()
        }
    }

    /**
     * An existing header is only made visible, and the bundle is applied only to a newly created
     * one.
     */
    fun ensureActionBarFragment(bundle: Bundle?) {
        val fragment = actionBarFragment
        if (fragment != null) {
            fragment.view?.visibility = View.VISIBLE
        } else {
            val newFragment = ProfileHeaderFragment()
            if (bundle != null) {
                newFragment.arguments = bundle
            }
            actionBarFragment = newFragment
            // The new header is kept in actionBarFragment even when the fragment manager is
            // destroyed, but in that case it is not added to the layout.
            if (!this.supportFragmentManager.isDestroyed) {
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(2131362929, actionBarFragment!!, "action_bar_fragment")
                ft.commit()
            }
        }
    }

    /**
     * Stores the count in the shared top panel counters model first, so the header fills from the
     * updated values; without a header, only the model changes.
     */
    fun updateCounters(i: Int, i2: Int) {
        val instance = SpacesChatsApp.instance
        instance!!.topPanelCounters!!.setCount(i, i2)
        actionBarFragment?.let {
            val counters: TopPanelCountersModel = SpacesChatsApp.instance!!.topPanelCounters!!
            counters.fillActionBar(it)
        }
    }

    /**
     * Refreshes the header from the shared counters; does nothing when there is no header.
     */
    fun updateTopPanel() {
        actionBarFragment?.let {
            val instance = SpacesChatsApp.instance
            val topPanelCounters = instance!!.topPanelCounters!!
            topPanelCounters.update(it)
        }
    }

    /**
     * Posts ActionRunnable kind 14 to the main thread, with empty text by default.
     */
    fun postToast(str: String = "") {
        AppUtils.postToMainThread(ActionRunnable(this, 14, str))
    }

    /**
     * Both show methods add the viewer under this tag, so the result is null when no viewer
     * fragment is present.
     */
    fun getViewerFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag("viewer")
    }

    // The fragment manager the app's dialogs are shown on.
    fun getHostFragmentManager(): androidx.fragment.app.FragmentManager = supportFragmentManager

    // The picture viewer under the name the attachment lists open it by.
    fun showPicture(list: ArrayList<PictureModel>, picture: PictureModel, mode: Int) =
        showPictureViewer(list, picture, mode)

    fun showPictureViewer(
        list: ArrayList<PictureModel>,
        linkMessage: PictureModel,
        mode: Int,
        offset: Int = 0,
        count: Int = 0,
        apiParams: RequestParams? = null,
        fromNativeFile: Boolean = false
    ) {
        // The flag is set before the index check, and an empty list receives the picture itself.
        // The caller's list is changed in that case.
        this.pictureViewerOpen = true
        if (list.isEmpty()) {
            list.add(linkMessage)
        }
        // The position comes from indexOf. For example, with the list [a, b, c] and picture b,
        // "pos" is 1.
        val index = list.indexOf(linkMessage)
        if (index != -1) {
            val viewer = PictureViewerFragment()
            val b = Bundle()
            b.putParcelableArrayList("urls", list)
            b.putInt("pos", index)
            b.putInt("offset", offset)
            b.putInt("count", count)
            b.putParcelable("api_params", apiParams)
            b.putBoolean("continue_transition", false)
            if (fromNativeFile) {
                b.putBoolean("from_native_file", true)
            }
            viewer.arguments = b
            // mode 19 turns on restrictedMode, and every other mode turns it off, so a download
            // item hidden by an earlier viewer can show again.
            this.restrictedMode = mode == 19
            showFragmentContainer()
            // Fullscreen while the viewer is shown
            if (Build.VERSION.SDK_INT < 30) {
                this.window.decorView.systemUiVisibility =
                    this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            this.window.decorView.systemUiVisibility =
                this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            val controller = ViewCompat.getWindowInsetsController(window.decorView)
            controller?.hide(1)
            val ft = this.supportFragmentManager.beginTransaction()
            // The viewer replaces whatever is in the viewer container. Adding it to the back stack
            // under "viewer:" plus the item's outer id lets closeOverlay and back remove it with
            // popBackStack. commitAllowingStateLoss lets the commit go ahead even after the state
            // is saved.
            ft.replace(2131363104, viewer, "viewer")
            ft.addToBackStack("viewer:" + linkMessage.getOuterId())
            ft.commitAllowingStateLoss()
            this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun showVideoViewer(
        list: ArrayList<VideoModel>,
        messageData: VideoModel,
        fromNativeFile: Boolean = false,
        offset: Int = 0,
        count: Int = 0,
        apiParams: RequestParams? = null
    ) {
        // A video without resolutions shows a message and opens nothing.
        if (messageData.resolutions.isEmpty()) {
            showMessageWithLink(-1, AppUtils.getString2(2132018088), "")
            return
        }
        val prefs = SpacesChatsApp.instance!!.getPrefs()
        // The saved index is clamped to the last resolution. For example, a saved 3 with two
        // resolutions gives 1.
        var resIndex = prefs.getInt("current_resolution", DEFAULT_MODE)

        if (resIndex >= messageData.resolutions.size) {
            resIndex = messageData.resolutions.size - 1
        }

        // If the chosen resolution has no URI, the method returns without a message and without
        // setting videoViewerOpen.
        if ((messageData.resolutions[resIndex] as ResolutionModel).uri == null) {
            return
        }
        this.videoViewerOpen = true
        if (list.isEmpty()) {
            list.add(messageData)
        }
        // As with pictures, an empty list receives the video, and the position comes from indexOf.
        val index = list.indexOf(messageData)
        if (index != -1) {
            val viewer = MediaPagerFragment()
            val b = Bundle()
            b.putParcelableArrayList("urls", list)
            b.putInt("pos", index)
            b.putInt("offset", offset)
            b.putInt("count", count)
            b.putParcelable("api_params", apiParams)
            b.putBoolean("from_native_file", fromNativeFile)
            viewer.arguments = b
            this.showFragmentContainer()
            if (Build.VERSION.SDK_INT < 30) {
                this.window.decorView.systemUiVisibility =
                    this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            this.window.decorView.systemUiVisibility =
                this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            val ft = this.supportFragmentManager.beginTransaction()
            ft.replace(2131363104, viewer, "viewer")
            ft.addToBackStack("viewer:" + messageData.getOuterId())
            ft.commitAllowingStateLoss()

            // Pause music playback while a video is shown
            val playlistplayer: PlaylistPlayer = PlaylistPlayer.getInstance()
            // The playlist's current track is paused, with a pause script queued while trackIndex
            // is above -1, so music does not play under the video.
            val playlist: PlaylistModel? = playlistplayer.playlist
            if (playlist != null) {
                val playlistplayerTrack = playlist.getTrack(playlistplayer.trackIndex)
                if (playlistplayerTrack != null) {
                    playlistplayer.playlist?.pause(playlistplayerTrack)
                    if (playlistplayer.playlist != null && playlistplayer.trackIndex > -1) {
                        playlistplayer.queuePauseScript()
                    }
                }
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Replaces everything in topContainer with the given view. Before onCreate sets the layout, or
     * after onDestroy, it does nothing.
     */
    override fun setContentView(v: View?) {
        if (topContainer != null) {
            topContainer?.removeAllViews()
        }
        if (topContainer != null) {
            topContainer?.addView(v)
        }
    }

    /**
     * Unlike the View overload, this one requires topContainer, so calling it before onCreate sets
     * the base layout, or after onDestroy, throws; the inflated views are attached to
     * topContainer.
     */
    final override fun setContentView(resourceId: Int) {
        topContainer!!.removeAllViews()
        LayoutInflater.from(this).inflate(resourceId, topContainer, true)
    }
}
