/*
 * Lets a screen borrow the swipe-refresh layout of its host activity and decide when a pull may
 * start. On each resume it takes the layout from MainActivity or MailActivity and holds it through
 * a weak reference. It routes a pull to reloadContent and adds a view-tree scroll listener. On
 * each scroll change, ScrollChangedForwarder calls updateRefreshEnabled, which enables the pull
 * only while the scrollable view sits at the edge that matches the layout's direction. onPause
 * removes both listeners again. lockRefresh sets refreshLocked, which keeps the layout disabled
 * across later scrolls and resumes until initPullToRefresh clears it.
 */
package app.chat.ui

import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.RecyclerListView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import java.lang.ref.WeakReference

abstract class PullToRefreshFragment : Fragment() {

    /**
     * The layout belongs to the host activity, so it is held weakly and cleared in onDestroy;
     * every use goes through get() and does nothing once the referent is gone.
     */
    var refreshLayoutRef: WeakReference<SwipyRefreshLayout?> = WeakReference(null)
    abstract fun getScrollableView(): View?
    protected var refreshLocked = false
    /**
     * One shared instance is used, so when getScrollListener is not overridden, the object added
     * in onResume is the same one that onPause removes.
     */
    private val scrollForwarder = ScrollChangedForwarder(this)

    override fun onDestroy() {
        super.onDestroy()
        refreshLayoutRef = WeakReference(null)
    }

    override fun onPause() {
        super.onPause()
        // Without this, a pull made while the screen is paused would still call reloadContent on
        // this fragment.
        refreshLayoutRef.get()?.setOnRefreshListener(null)
        val scrollListener = getScrollListener()
        scrollListener?.let { view?.viewTreeObserver?.removeOnScrollChangedListener(it) }
    }

    override fun onResume() {
        super.onResume()
        // If the host is neither activity, the reference stays as it was before: the one from an
        // earlier resume, or empty after onDestroy.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity?
            refreshLayoutRef = WeakReference(mainActivity?.refreshLayout)
            if (refreshLocked) {
                // Each resume takes the layout again, so an earlier lock has to be applied to it
                // once more.
                refreshLayoutRef.get()?.setEnabled(false)
            }
        }
        if (activity is MailActivity) {
            val mailActivity = activity as MailActivity?
            refreshLayoutRef = WeakReference(mailActivity?.getMailRefresh())
            if (refreshLocked) {
                refreshLayoutRef.get()?.setEnabled(false)
            }
        }
        refreshLayoutRef.get()?.setOnRefreshListener { reloadContent() }
        val scrollListener = getScrollListener()
        scrollListener?.let { view?.viewTreeObserver?.addOnScrollChangedListener(it) }
        // Every resume passes the current session user to SessionUserModel.checkSession.
        SessionUserModel.checkSession(SpacesChatsApp.instance!!.getSessionUser())
    }

    // The screens that reload by a pull ask for it as they are made: the pull stays allowed.
    fun initPullToRefresh() {
        refreshLocked = false
    }

    // The same, under the name the file page calls as it is made.
    fun prepareFragment() = initPullToRefresh()

    fun lockRefresh() {
        refreshLayoutRef.get()?.setEnabled(false)
        refreshLocked = true
    }

    open fun getScrollListener(): ViewTreeObserver.OnScrollChangedListener? {
        return scrollForwarder
    }

    open fun updateRefreshEnabled(v: View?) {
        val layout = refreshLayoutRef.get()
        if (layout != null && v != null) {
            // Example: with direction TOP and the list at its top, canScrollVertically(-1) is
            // false, so the layout is enabled unless locked; one row scrolled down disables it.
            // Directions other than TOP and BOTTOM leave the layout unchanged.
            if (layout.direction === SwipyRefreshLayoutDirection.TOP) {
                layout.setEnabled(!refreshLocked && !v.canScrollVertically(-1))
            } else if (layout.direction === SwipyRefreshLayoutDirection.BOTTOM) {
                layout.setEnabled(!refreshLocked && !v.canScrollVertically(1))
            }
        }
    }

    // The first pages' hook: pull-to-refresh follows the list's edge once it has rows.
    fun attachToRecycler(v: View?) = updateRefreshEnabled(v)

    /**
     * Runs the same edge test as updateRefreshEnabled but only reports the result, without
     * touching the layout. It ignores refreshLocked and returns false when the layout or the list
     * is null, or when the direction is neither TOP nor BOTTOM.
     */
    fun canRefreshFrom(rv: RecyclerListView?) : Boolean {
        return refreshLayoutRef.get()?.let { layout ->
            rv?.let { rv ->
                when (layout.direction) {
                    SwipyRefreshLayoutDirection.TOP -> !rv.canScrollVertically(-1)
                    SwipyRefreshLayoutDirection.BOTTOM -> !rv.canScrollVertically(1)
                    else -> false
                }
            } ?: false
        } ?: false
    }

    abstract fun reloadContent()

}
