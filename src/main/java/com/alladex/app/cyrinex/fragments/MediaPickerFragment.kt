/*
 * Base for paged media pickers that load models through a LoaderManager loader keyed by the
 * fragment's hashCode. onCreate reads the picker arguments, derives the grid or list mode from the
 * media type and builds a FilePickAdapter over items. Each finished load appends its models to
 * items, updates totalCount, endReached and page, and destroys the loader so restartLoading builds
 * a new one. A chosen selection leaves the picker through deliverResult, which posts an "upload"
 * fragment result and pops the back stack, either to destination or by one entry. In grid mode the
 * column count follows the display width and is recomputed on configuration changes.
 */
package com.alladex.app.cyrinex.fragments

import androidx.appcompat.view.ActionMode
import app.glue.MediaViewerActivity
import app.errors.LoadException
import app.chat.callbacks.FilePickAdapter
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.pick.FileDirPickModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import app.attach.AppUtils
import app.attach.LogEntry
import app.holder.MultiRoleHolder
import app.chat.ui.MediaFilesLoader
import app.ui.list.AbstractPagedListFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

open class MediaPickerFragment : AbstractPagedListFragment(), LoaderManager.LoaderCallbacks<LogEntry> {

    var adapter: FilePickAdapter? = null
    var listId: Int = 0
    var url: String? = null
    var returnResult: Boolean = false
    var gridMode: Byte = 0
    /**
     * Type 25 is one of the two types that select grid mode in readArguments.
     */
    var mediaType: Int = 25
    var limit: Int = -1
    var destination: Int = -1
    var requestCode: Int = -1
    /**
     * Page number of the next load; it starts at 1 and only advances after a non-empty page.
     */
    var page: Int = 1
    var totalCount: Int = 0
    var pagingHelper: MultiRoleHolder? = null
    var progressHelper: ActionMode? = null

    /**
     * Handed to FilePickAdapter in onCreate; onLoadFinished appends to it and resetData empties
     * it.
     */
    val items = ArrayList<BaseModel>()

    final override fun getEmptyText(): String {
        return SpacesChatsApp.getString2(R.string.media_list_empty)
    }

    override fun resetData() {
        // Uses the same hashCode id as restartLoading and onLoadFinished.
        LoaderManager.getInstance(this).destroyLoader(hashCode())
        items.clear()
        page = 1
    }

    // Restarts the loader keyed by this fragment's hash code
    final override fun restartLoading() {
        val loaderManager = LoaderManager.getInstance(this)
        val id = hashCode()
        // restartLoader drops any loader already under this id and calls onCreateLoader for a new
        // one.
        loaderManager.restartLoader(id, null, this)
    }

    open fun onItemClick(v: View, i: Int) {
        // adapter is set in onCreate, so this must not run earlier.
        val m = adapter!!.getItem(i)

        if (m is FileDirPickModel) {
            // Same argument keys as readArguments reads, so the opened picker keeps this picker's
            // settings.
            val args = bundleOf(
                Pair("ret", returnResult),
                Pair("type", mediaType),
                Pair("id", m.outerId),
                Pair("limit", limit),
                Pair("destination", destination),
                Pair("code", requestCode)
            )
            NavHostFragment.findNavController(this).navigate(2131362965, args, null)
        } else if ((m is FilePickModel || m is AttachModel) && returnResult && adapter!!.handleItemClick(v)) {
            // Reached only for file or attach models, when returnResult is set and the adapter's
            // handleItemClick returned true.
            deliverResult(ArrayList(e_2.I(m) as Collection<*>))
        }
    }

    /**
     * listId, returnResult and mediaType keep their current values when a key is missing, while
     * limit, destination and code fall back to -1. A null bundle falls back to the fragment
     * arguments; if both are null nothing changes.
     */
    open fun readArguments(c: Bundle?) {

        val b = c ?: arguments

        if (b != null) {
            listId = b.getInt("id", listId)
            returnResult = b.getBoolean("ret", returnResult)
            mediaType = b.getInt("type", mediaType)
            gridMode = when (mediaType) {
                7, 25 -> 1
                else -> 0
            }
            limit = b.getInt("limit", -1)
            destination = b.getInt("destination", -1)
            requestCode = b.getInt("code", -1)
        }
    }

    /**
     * The list and requestCode go out under the "upload" key, so the receiver can tell requests
     * apart by code.
     */
    fun deliverResult(models: ArrayList<*>) {
        setFragmentResult("upload", bundleOf(Pair("list", models), Pair("code", requestCode)))

        if (destination > -1) {
            NavHostFragment.findNavController(this).popBackStack(destination, false)
        } else {
            NavHostFragment.findNavController(this).popBackStack()
        }
    }

    // Fits as many 250px columns as the screen width needs
    fun updateColumns() {
        if (gridMode == 1.toByte()) {
            val appUtils = AppUtils
            val context = SpacesChatsApp.appContext!!
            val sw = (context.getSystemService("window") as WindowManager).defaultDisplay
            val size = Point()

            // getRealSize gives the full display width. For example, 1080 px gives 1080 / 250 =
            // 4.32, which rounds up to 5 columns.
            sw.getRealSize(size)

            (listView as y6.a_2).setNumColumns(Math.ceil(size.x / 250.0).toInt())
        }
    }

    override fun onActivityCreated(c: Bundle?) {
        super.onActivityCreated(c)

        // Columns are set before spacing and padding. Grid mode uses 8 px gaps and an empty
        // selector, and list mode uses a 1 px translucent divider.
        updateColumns()
        if (gridMode == 1.toByte()) {
            (listView as y6.a_2).setVerticalSpacing(8)
            (listView as y6.a_2).setHorizontalSpacing(8)
            (listView as y6.a_2).setPadding(8, 8, 8, 8)
            (listView as y6.a_2).setSelector(ColorDrawable())
        } else {
            (listView as y6.d_2).divider = ColorDrawable(0x66FFFFFF)
            (listView as y6.d_2).dividerHeight = 1
        }
        // Created only after the list view has been set up above.
        pagingHelper = MultiRoleHolder(this)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // The picker arguments are always read from the fragment arguments.
        readArguments(arguments)
        listType = gridMode
        adapter = FilePickAdapter(requireActivity(), items)
        (adapter as FilePickAdapter).fragment = this
        (adapter as FilePickAdapter).selectionLimit = limit

        mediaPicker = this
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, c: Bundle?): View? {
        val root = super.onCreateView(inflater, container, c)

        if (root != null) {
            // The root can take focus in touch mode and gets a fixed background before it is
            // returned.
            root.isFocusableInTouchMode = true
            root.setBackgroundResource(2131099806)
        }
        return root
    }

    override fun onPause() {
        super.onPause()

        // Ends any active action mode before the activity refreshes its action bar.
        progressHelper?.finish()
        (activity as? MediaViewerActivity)?.updateActionBar()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MediaViewerActivity)?.run {
            // The title is cleared before the action bar is refreshed.
            title = ""
            refreshActionBar()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LogEntry> {
        val loader: Loader<LogEntry> = MediaFilesLoader(this, SpacesChatsApp.resolveContext(activity), 1)
        loader.forceLoad()
        return loader
    }

    final override fun onLoadFinished(loader: Loader<LogEntry>, result: LogEntry?) {
        // The cast requires a non-null result.
        result as LogEntry
        // Destroying the loader here means the next restartLoading creates a new loader instead of
        // reusing this one.
        LoaderManager.getInstance(this).destroyLoader(hashCode())

        val err = result.source

        if (err == null) {
            // Only a successful, non-empty page changes state, so an empty page leaves page and
            // endReached as they were.
            if (result.title != null && !(result.title as Collection<*>).isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                items.addAll(result.title as Collection<BaseModel>)

                if (result.payload != null) {
                    totalCount = result.payload as Int
                }
                // With totalCount 45 and pages of 20, 20 and 5, endReached is set after the third
                // page. When no payload ever arrives, totalCount stays 0 and the first non-empty
                // page sets endReached.
                if (items.size >= totalCount) {
                    endReached = true
                }
                page++
            }
        }
        // Called on every result, passing null when the load succeeded.
        onLoadError(err as LoadException?)
    }

    final override fun onLoaderReset(loader: Loader<LogEntry>) {}

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes the display width, so the grid column count is computed again.
        updateColumns()
    }

    final override fun getListAdapter(): FilePickAdapter {
        // Valid only after onCreate has created the adapter.
        return adapter!!
    }

    final override fun getRetryText(): String {
        return SpacesChatsApp.getString2(R.string.btn_retry)
    }

    final override fun getErrorIcon(): Drawable {
        return SpacesChatsApp.getDrawable(R.drawable.round_cancel)
    }

    final override fun getAllowText(): String {
        return SpacesChatsApp.getString2(R.string.allow)
    }

    final override fun getDenyText(): String {
        return SpacesChatsApp.getString2(R.string.deny)
    }
}
