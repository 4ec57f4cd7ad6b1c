/*
 * Hosts a ViewPager2 of pictures and keeps the list, the count of leading pages (offset), the
 * total count and the start position, which MediaPagerAdapter reads through this fragment to size,
 * key and fill its pages. onCreateView reads these from the saved state or the arguments, creates
 * the adapter and registers a PageChangeListener, which onDestroyView unregisters.
 * onSaveInstanceState writes them back under the same keys.
 */
package app.chat.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.PictureModel
import java.lang.ref.WeakReference
import androidx.fragment.app.Fragment

class PictureViewerFragment : Fragment() {
    var pager: ViewPager2? = null
    var fragmentRef: WeakReference<PictureFragment?> = WeakReference(null)
    var pageListenerRef: WeakReference<PageChangeListener?> = WeakReference(null)
    var pictures: ArrayList<PictureModel> = ArrayList()
    var apiParams: RequestParams? = null
    var initialPosition = 0
    /**
     * Consumed by the adapter's first page creation, which resets it to false.
     */
    var continueTransition = true
    var fromNativeFile = false
    var actionBarShown = true
    var transitionEnabled = true
    var loading = false
    /**
     * Number of leading pages before the first picture; pager position p shows pictures[p -
     * offset].
     */
    var offset = 0
    /**
     * Shown as the title's total when positive; otherwise the list size is shown.
     */
    var count = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_picture_viewer, container, false
        )
        pager = root.findViewById(R.id.pager)
        // Restored state takes precedence over the arguments.
        val bundle = savedInstanceState ?: arguments
        bundle?.let { b ->
            val picturesList = b.getParcelableArrayList<PictureModel>("urls")
            if (picturesList != null) {
                setPictures(picturesList)
            }
            offset = b.getInt("offset", 0)
            count = b.getInt("count", 0)
            initialPosition = b.getInt("pos", 0)
            apiParams = b.getParcelable("api_params")
            fromNativeFile = b.getBoolean("from_native_file", false)
            continueTransition = b.getBoolean("continue_transition", true)
        }
        // pos is stored relative to the pictures, so the offset is added back: pos 3 with offset 2
        // starts on page 5.
        initialPosition += offset
        pager?.apply {
            adapter =
                MediaPagerAdapter(MediaPagerAdapter.TYPE_PICTURES, this@PictureViewerFragment)
            setCurrentItem(initialPosition, false)
            PageChangeListener(this@PictureViewerFragment).let { listener ->
                registerOnPageChangeCallback(listener)
                // Held so that onDestroyView can unregister the same listener.
                pageListenerRef = WeakReference(listener)
            }
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pageListenerRef.get()?.let { l ->
            pager?.unregisterOnPageChangeCallback(l)
        }
        pager = null
    }

    override fun onResume() {
        super.onResume()
        activity?.invalidateOptionsMenu()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("urls", pictures)
        outState.putInt("offset", offset)
        outState.putInt("count", count)
        // Subtracts offset so the restore in onCreateView can add it back.
        outState.putInt("pos", (pager?.currentItem ?: initialPosition) - offset)
        outState.putParcelable("api_params", apiParams)
        outState.putBoolean("from_native_file", fromNativeFile)
        outState.putBoolean("continue_transition", continueTransition)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The title number is the pager position plus one, leading pages included.
        updateTitle(pager!!.currentItem + 1)
    }

    @get:JvmName("currentPictureValue")
    val currentPicture: PictureModel
        get() = pictures[pager!!.currentItem - offset]

    fun getCurrentPicture(): PictureModel = currentPicture

    @JvmName("assignPictures")
    fun setPictures(pictures: ArrayList<PictureModel>) {
        this.pictures = pictures
        pager?.adapter?.notifyDataSetChanged()
    }

    /**
     * With count 0 and 10 pictures, position 3 gives "3", the of_thing string, then "10",
     * separated by spaces.
     */
    fun updateTitle(position: Int) {
        val activity = this.activity
        activity?.let {
            val title =
                position.toString() + " " + activity.getString(R.string.of_thing) + " " + if (count > 0) count else pictures.size
            activity.setTitle(title)
        }
    }
}
