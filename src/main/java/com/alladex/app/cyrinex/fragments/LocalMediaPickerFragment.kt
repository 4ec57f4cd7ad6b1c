/*
 * Browses local media on top of the base picker, starting from the shared media repository that
 * resetData empties. Clicking a directory model either pops the current picker or opens another
 * instance of the same destination with the picker arguments passed along, and clicking a file
 * model hands it to deliverResult when returnResult is set. The options menu posts an "upload"
 * fragment result without a list and pops back. The first visible row and its pixel offset are
 * captured on pause and on saving state, then reapplied on resume. The loader is a
 * MediaFilesLoader created with mode 0, where the base class passes 1.
 */
package com.alladex.app.cyrinex.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.pick.FileDirPickModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import app.chat.ui.MediaFilesLoader
import app.chat.async.MediaRepository
import providers.MediaRepositoryProvider
import androidx.collection.LongSparseArray
import androidx.loader.content.Loader
import app.attach.LogEntry

class LocalMediaPickerFragment : MediaPickerFragment() {
    var firstVisiblePosition = 0
    var firstVisibleTop = 0

    /**
     * The base reset destroys the loader, clears items and sets page to 1. The repository is then
     * told to stop loading and drop its cache, and its fields are reset, so the next load starts
     * from an empty repository.
     */
    override fun resetData() {
        super.resetData()
        val columns = MediaRepository.COLUMNS
        MediaRepositoryProvider.getInstance().cancelLoading()
        MediaRepositoryProvider.getInstance().clearCache()

        val repository = MediaRepositoryProvider.getInstance()
        repository.loaded = false
        repository.entries = ArrayList()
        repository.entryMap = LongSparseArray()
        repository.lastResult = null
    }

    override fun onItemClick(v: View, i: Int) {
        val adapter = this.adapter
        val m = if (adapter != null) adapter.getItem(i) else null

        if (m is FileDirPickModel) {
            when {
                // An entry with outerId -1 and no url opens nothing: the current picker is popped
                // off the back stack instead.
                m.outerId == -1 && m.url.isNullOrEmpty() -> {
                    NavHostFragment.findNavController(this).popBackStack()
                }
                else -> {
                    // These keys match the ones readArguments reads, so the new picker inherits
                    // the return mode, media type, selection limit, destination and request code.
                    val args = bundleOf(
                        Pair("ret", returnResult),
                        Pair("type", mediaType),
                        Pair("id", m.outerId),
                        Pair("limit", limit),
                        Pair("destination", destination),
                        Pair("code", requestCode)
                    )

                    // The url is only put when present, so readArguments gets null for it
                    // otherwise.
                    if (!m.url.isNullOrEmpty()) {
                        args.putString("url", m.url)
                    }
                    NavHostFragment.findNavController(this).navigate(R.id.nav_local_media_picker, args, null)
                }
            }
        } else if (m is FilePickModel && returnResult) {
            // Delivery depends on handleItemClick returning true; with no adapter this counts as
            // false.
            val b = adapter?.handleItemClick(v) ?: false

            if (b) {
                deliverResult(arrayListOf(m))
            }
        }
    }

    /**
     * Unlike the base version, listId is reset to -1 on every call and url is read here. gridMode
     * is 1 only for types 7 and 25; for example type 3 gives list mode 0.
     */
    override fun readArguments(c: Bundle?) {
        val b = c ?: arguments

        listId = -1

        if (b != null) {
            listId = b.getInt("id", -1)
            url = b.getString("url")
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

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)

        // The offsets saved in onSaveInstanceState come back here; missing keys mean position 0
        // with offset 0.
        if (state != null) {
            firstVisiblePosition = state.getInt("pos", 0)
            firstVisibleTop = state.getInt("top", 0)
        }
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // The upload item is offered in the options menu; the menu is invalidated once.
        setHasOptionsMenu(true)
    }

    /**
     * Item id 0 is never checked in onOptionsItemSelected, so every selection reaching that method
     * posts the upload result.
     */
    override fun onCreateOptionsMenu(menu: Menu, mi: MenuInflater) {
        val mi = menu.add(Menu.NONE, 0, Menu.NONE, R.string.upload)
        mi.setIcon(R.drawable.ic_select_all)
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(mi: MenuItem): Boolean {
        // The result carries "action" and "type" only, with no model list. Popping to destination
        // with inclusive false leaves that destination on top; without a destination only this
        // picker is popped.
        setFragmentResult("upload", bundleOf(Pair("action", true), Pair("type", mediaType)))

        if (destination > -1) {
            NavHostFragment.findNavController(this).popBackStack(destination, false)
        } else {
            NavHostFragment.findNavController(this).popBackStack()
        }

        return true
    }

    override fun onPause() {
        super.onPause()

        // The offset is the top of the first child view, or 0 when the list has no children.
        firstVisiblePosition = listView!!.firstVisiblePosition
        firstVisibleTop = listView!!.getChildAt(0)?.top ?: 0
    }

    override fun onResume() {
        super.onResume()

        // A stored position of -1 skips restoring the scroll.
        if (firstVisiblePosition != -1) {
            (listView as y6.b_2).setSelectionFromTop(firstVisiblePosition, firstVisibleTop)
        }
    }

    /**
     * Values are recomputed from the list before being stored under "pos" and "top", which
     * onActivityCreated reads back.
     */
    override fun onSaveInstanceState(c: Bundle) {
        firstVisiblePosition = listView!!.firstVisiblePosition
        firstVisibleTop = listView!!.getChildAt(0)?.top ?: 0

        c.putInt("pos", firstVisiblePosition)
        c.putInt("top", firstVisibleTop)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LogEntry> {
        // forceLoad starts loading at once rather than waiting for the loader to be started.
        val loader: Loader<LogEntry> = MediaFilesLoader(this, SpacesChatsApp.resolveContext(activity), 0)
        loader.forceLoad()
        return loader
    }
}
