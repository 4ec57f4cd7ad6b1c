/*
 * Shows a RecyclerView that is the root of the inflated layout. It is created hidden, with a fixed
 * size and a 20-item view cache. onCreateView stores the view, onViewCreated then gives it a
 * WrapContentLinearLayoutManager, and onDestroyView clears the reference. The layout manager's
 * state is saved under "list_state".
 */
package com.alladex.app.cyrinex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.classes.WrapContentLinearLayoutManager
import androidx.fragment.app.Fragment

class PlaylistFragment : Fragment() {
    var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, c: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_playlist, container, false)
        // The cast requires the layout root to be a RecyclerView.
        val rv = root as RecyclerView

        // Starts hidden; nothing here makes it visible.
        rv.visibility = View.GONE
        rv.setHasFixedSize(true)
        rv.setItemViewCacheSize(20)
        rv.isDrawingCacheEnabled = true
        rv.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

        recyclerView = rv
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the fragment does not keep the destroyed view.
        recyclerView = null
    }

    override fun onSaveInstanceState(c: Bundle) {
        if (recyclerView?.layoutManager != null) {
            // State is saved only while a layout manager is attached.
            c.putParcelable("list_state", recyclerView!!.layoutManager!!.onSaveInstanceState())
        }
    }

    override fun onViewCreated(view: View, c: Bundle?) {
        // Depends on onCreateView having stored the view.
        val rv = recyclerView!!
        activity
        rv.layoutManager = WrapContentLinearLayoutManager(1)
    }
}
