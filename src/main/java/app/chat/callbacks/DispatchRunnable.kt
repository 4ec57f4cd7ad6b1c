/*
 * Packs one of several UI or network actions into a Runnable that can be run later by anything
 * that accepts one. Each instance stores an integer kind, a target object and a boolean flag, all
 * fixed at construction. run() switches on kind, casts target to the type that case expects, and
 * uses flag as that case's only argument. A kind the switch does not list falls through to the
 * soft-keyboard branch. The target must therefore match the kind, or the cast throws
 * ClassCastException.
 */
package app.chat.callbacks

import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.models.mail.ContactModel

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import androidx.appcompat.app.ActionBar

import app.attach.AppUtils
import app.attach.SessionManager
import app.upload.RequestParams
import app.chat.ui.MediaPagerFragment
import app.chat.ui.VideoPlayerFragment
import app.chat.format.ContactPresenterHost
import app.chat.format.TrackPlayerView
import app.chat.attach.MusicPlayerView
import app.chat.async.BaseSyncController
import app.chat.async.ChatMessageLoader
import app.chat.async.RoomResponseHandler
import app.chat.async.ChatApi as RoomParser
import app.glue.MediaViewerActivity

class DispatchRunnable : Runnable {

    /**
     * Selects the branch of run(). Values 0 to 7 have their own case, and every other value,
     * including the 8 set by the EditText constructor, reaches the keyboard branch.
     */
    val kind: Int
    val target: Any
    val flag: Boolean

    /**
     * Fixed to kind 5 with flag true, so running it tells the controller's adapter that more items
     * exist at the bottom.
     */
    constructor(controller: BaseSyncController) {
        this.kind = 5
        this.target = controller
        this.flag = true
    }

    /**
     * Fixed to kind 8 with flag false, so run() skips the insets controller and asks
     * InputMethodManager directly to show the keyboard for this field.
     */
    constructor(editText: EditText) {
        this.kind = 8
        this.target = editText
        this.flag = false
    }

    constructor(target: Any, flag: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.flag = flag
    }

    /**
     * Gives the same result as the other three-argument constructor; only the order of target and
     * flag differs.
     */
    constructor(flag: Boolean, target: Any, kind: Int) {
        this.kind = kind
        this.flag = flag
        this.target = target
    }

    override fun run() {
        val target = this.target
        val flag = this.flag
        when (kind) {
            0 -> {
                // With flag true the top indicator is hidden and the bottom one shown. With flag
                // false the bottom one is shown only while hasMore is set; otherwise both
                // indicators are hidden.
                val range = target as PagedRecyclerAdapter
                val reversed = range.isReversed
                var bottom: ContactPresenterHost?
                if (flag) {
                    val top = range.topIndicator
                    top?.hide()
                    bottom = range.bottomIndicator
                    // Returning here leaves indicatorShown unchanged, since nothing was shown.
                    if (bottom == null) {
                        return
                    }
                    if (!reversed) {
                        range.showIndicator(bottom)
                    } else {
                        range.showIndicatorReversed(bottom)
                    }
                } else {
                    if (!range.hasMore) {
                        val current = range.bottomIndicator
                        if (current != null) {
                            if (reversed) {
                                range.hideIndicatorReversed(current, 0)
                            } else {
                                range.hideIndicator(current)
                            }
                            // Cleared before the early return so that the final assignment below
                            // cannot mark a hidden indicator as shown.
                            range.indicatorShown = false
                        }
                        val top = range.topIndicator
                        top?.hide()
                        return
                    }
                    val top = range.topIndicator
                    // Only a hidden top indicator is switched on and relaid out, so repeat runs do
                    // not request layout again.
                    if (top != null && !top.shown) {
                        top.shown = true
                        top.requestLayout()
                    }
                    bottom = range.bottomIndicator
                    if (bottom == null) {
                        return
                    }
                    if (!reversed) {
                        range.showIndicator(bottom)
                    } else {
                        range.showIndicatorReversed(bottom)
                    }
                }
                range.indicatorShown = true
            }
            1 -> {
                val player = target as TrackPlayerView
                val track: MusicTrackModel? = player.track
                val timeView: TextView = player.timeView
                val text: String
                if (track != null) {
                    val time: Long
                    // States 1 and 2 show the playback position; any other state shows the total
                    // duration. For example, state 0 with durationMs 185000 shows the formatted
                    // 185000.
                    if (track.state != 1) {
                        val current = player.track
                        if (current!!.state != 2) {
                            time = player.durationMs
                        } else {
                            time = player.positionMs
                        }
                    } else {
                        time = player.positionMs
                    }
                    text = AppUtils.formatDuration(time)
                } else {
                    // Without a track the label is emptied rather than left showing a stale time.
                    text = ""
                }
                timeView.setText(text)
                timeView.invalidate()
                if (flag) {
                    val duration = player.durationMs
                    // The bar works in whole seconds, truncated: durationMs 185000 and positionMs
                    // 61500 give max 185 and progress 61.
                    val msPerSecond = 1000.toLong()
                    val seconds = (duration / msPerSecond).toInt()
                    val progressBar: ProgressBar = player.progressBar
                    progressBar.max = seconds
                    progressBar.progress = (player.positionMs / msPerSecond).toInt()
                }
            }
            2 -> {
                val dispatcher = target as q1.s_2
                val sdkInt = com.google.android.exoplayer2.util.Util.SDK_INT
                val player = (dispatcher.t as M2.B_2).b
                // The field and the event are touched only when flag differs from the stored
                // value, so two runs with the same flag send one event.
                if (player.l0 != flag) {
                    player.l0 = flag
                    val event = M2.A_2(flag)
                    player.C.e(23, event)
                }
            }
            3 -> {
                // The target must be a one-argument callback; it is passed with flag to the room
                // request.
                val onSuccess = target as (Any?) -> Unit
                val offset = ChatMessageLoader.INITIAL_OFFSET
                RoomParser.getCommRooms(flag, onSuccess)
            }
            4 -> {
                val model = target as ContactModel
                // The request carries the session key, the contact's outerId and flag as 1 or 0.
                // Its reply goes to a RoomResponseHandler built with the same model and flag.
                val params = RequestParams()
                val app = SpacesChatsApp.instance
                // Throws NullPointerException if the application instance has not been set.
                params.add("CK", app!!.sessionKey)
                params.add("CoNtacts", model.outerId)
                params.add("Garbage", if (flag) 1 else 0)
                val errorIds = ApiRequest.errorMessageIds
                val request = e_2.L(e_2.t("api/mail"), "swapContacts", params)
                request.successCallback = RoomResponseHandler(model, flag, 1)
                request.execute()
            }
            5 -> {
                val controller = target as BaseSyncController
                controller.adapter.setHasMoreBottom(flag)
            }
            6 -> {
                val handler: Handler = VideoPlayerFragment.uiHandler
                val fragment = target as VideoPlayerFragment
                // Only a false flag turns off auto-loading on the owning pager; a pager reference
                // that is already cleared is skipped.
                if (!flag) {
                    val pager = fragment.host.get() as MediaPagerFragment?
                    if (pager != null) {
                        pager.autoLoad = false
                    }
                }
                var layout: RelativeLayout? = fragment.controlsLayout
                if (layout != null) {
                    SessionManager.animateVisibility(layout)
                }
                // The action bar is hidden only while the fragment is attached to an activity.
                val activity = fragment.activity as MediaViewerActivity?
                if (activity != null) {
                    val actionBar: ActionBar? = activity.supportActionBar
                    if (actionBar != null) {
                        actionBar.hide()
                    }
                }
                val playPause: View? = fragment.playPauseButton
                // GONE views take no layout space.
                playPause?.setVisibility(View.GONE)
                val more: View? = fragment.moreButton
                more?.setVisibility(View.GONE)
                val close: View? = fragment.closeButton
                close?.setVisibility(View.GONE)
                val actionBarView: View? = fragment.actionBarView
                actionBarView?.setVisibility(View.GONE)
            }
            7 -> {
                val player = target as MusicPlayerView
                // Throws if the view has no model, so this kind must run only after a model is
                // set.
                val model: MusicModel = player.model!!
                val state = model.state
                val timeView: TextView = player.timeView
                val time: Long
                // State -1 shows the total duration; every other state shows the current position.
                if (state == -1) {
                    time = player.durationMs
                } else {
                    time = player.positionMs
                }
                timeView.setText(AppUtils.formatDuration(time))
                // Uses the same whole-second truncation as kind 1.
                if (flag) {
                    val duration = player.durationMs
                    val msPerSecond = 1000.toLong()
                    val seconds = (duration / msPerSecond).toInt()
                    val progressBar: ProgressBar = player.progressBar
                    progressBar.max = seconds
                    progressBar.progress = (player.positionMs / msPerSecond).toInt()
                }
            }
            else -> {
                val view = target as View
                // With flag true the window insets controller is tried first. When none is
                // available, or flag is false, the input method manager is asked instead.
                if (flag) {
                    val controller: WindowInsetsControllerCompat? = ViewCompat.getWindowInsetsController(view)
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                // The service lookup is asserted non-null, so a context without an input method
                // service throws here.
                androidx.core.content.ContextCompat.getSystemService(view.context, InputMethodManager::class.java)!!.showSoftInput(view, 1)
            }
        }
    }
}
