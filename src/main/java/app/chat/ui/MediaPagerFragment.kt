/*
 * Shows a window of media items in a ViewPager2 whose positions index the whole list, so items[0]
 * sits at pager position offset. onCreateView restores the window, count and position from saved
 * state or arguments, builds the adapter and attaches a PagingCallback, which retitles the screen
 * and requests neighbouring pages as the user swipes. onSaveInstanceState writes the same keys
 * back with the position made relative to items, and onDestroyView detaches the callback and
 * clears pager, which the other methods check before using it.
 */
package app.chat.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.media.MediaPlayerAction
import app.recycler.MediaAdapter
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.VideoModel
import java.lang.ref.WeakReference
import androidx.fragment.app.Fragment

class MediaPagerFragment : Fragment() {

    var currentPosition: Int = 0
    /**
     * PagingCallback sets this when it starts a page request and starts no new one while it stays
     * true.
     */
    var loadingMore: Boolean = false
    var items: ArrayList<VideoModel>? = null
    var pager: ViewPager2? = null
    var initialPosition: Int = 0
    var fromNativeFile: Boolean = false
    var totalCount: Int = 0
    /**
     * Absolute index of items[0] in the full list; a pager position minus offset gives the index
     * into items.
     */
    var offset: Int = 0
    /**
     * While this is null, PagingCallback requests no further pages.
     */
    var apiParams: RequestParams? = null
    var extraFlag: Boolean = false
    var parentRef: WeakReference<VideoPlayerFragment?> = WeakReference(null)
    var pageCallbackRef: WeakReference<PagingCallback?> = WeakReference(null)
    var firstLoad: Boolean = true
    var autoLoad : Boolean = true
    /** The position of the page that was resumed last; a page resumed again at it keeps its preview hidden. */
    var resumedPosition: Int = -1
    /** Whether the next page to resume shows its preview image, as the page left last decided. */
    var showPreview: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(2131558722, container, false)
        pager = rootView.findViewById(R.id.media_pager)

        // Saved state takes precedence over the creation arguments, so a recreated fragment
        // resumes where it was.
        val arguments = savedInstanceState ?: this.arguments
        if (arguments != null) {
            (arguments.getParcelableArrayList<VideoModel>("urls")?.let {
                updateItems(it)
            })
            offset = arguments.getInt("offset", 0)
            totalCount = arguments.getInt("count", 0)
            initialPosition = arguments.getInt("pos", 0)
            apiParams = arguments.getParcelable<RequestParams>("api_params")
            fromNativeFile = arguments.getBoolean("from_native_file", false)
        }

        // pos is relative to items; an out-of-range value falls back to 0, then offset turns it
        // into a pager position, e.g. pos 12 with 10 items and offset 40 gives 40.
        if (initialPosition >= (items?.size ?: 0) || initialPosition < 0) {
            initialPosition = 0
        }
        initialPosition += offset

        pager?.apply {
            adapter = MediaPagerAdapter(1, this@MediaPagerFragment)
            setCurrentItem(initialPosition, false)

            val callback = PagingCallback(this@MediaPagerFragment)
            registerOnPageChangeCallback(callback)
            post(DispatchRunnable(this@MediaPagerFragment, 1, callback))
            pageCallbackRef = WeakReference(callback)
        }

        rootView.post(DispatchRunnable(rootView, 2, this))

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering keeps the destroyed view's pager from calling back into this fragment, and
        // the null pager makes PagingCallback and notifyParent return early.
        pageCallbackRef.get()?.let { callback ->
            pager?.unregisterOnPageChangeCallback(callback)
        }
        pager = null
    }

    override fun onResume() {
        super.onResume()
        activity?.invalidateOptionsMenu()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("urls", items)
        outState.putInt("offset", offset)
        outState.putInt("count", totalCount)
        // Stored relative to items, the inverse of onCreateView adding offset: current item 45
        // with offset 40 saves 5.
        outState.putInt("pos", (pager?.currentItem ?: initialPosition) - offset)
        outState.putParcelable("api_params", apiParams)
        outState.putBoolean("from_native_file", fromNativeFile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Titles count from 1, so pager position 0 shows as 1.
        updateTitle(pager!!.currentItem + 1)
    }

    fun getCurrentVideo(): VideoModel? {
        val viewPager = pager
        // Null when there is no pager or list, or when the current page lies before the loaded
        // window.
        return if (viewPager == null || items == null || viewPager.currentItem < offset) null else {
            items?.get(viewPager.currentItem - offset)
        }
    }

    fun notifyParent() {
        if (pager == null) return
        parentRef.get()?.onPause()
        parentRef.get()?.let { video ->
            if (video.playbackState == 1) {
                video.player?.let {
                    SpacesChatsApp.post(MediaPlayerAction(it, 0))
                }
            }
        }
    }

    fun updateItems(items: java.util.ArrayList<VideoModel>?) {
        this.items = items
        // Before the view exists pager is null, so only the list is stored.
        pager?.apply {
            adapter?.notifyDataSetChanged()
        }
    }

    fun updateTitle(position: Int) {
        if (activity != null) {
            // The total shown is totalCount when positive, otherwise the loaded list's size.
            requireActivity().setTitle("$position ${requireActivity().getString(2132017786)} ${if (totalCount > 0) totalCount else items!!.size}")
        }
    }
}
