/*
 * Shows one file page. onCreate reads a FilePageModel from the "file" argument, and onCreateView
 * binds that model to the FilePageView in the inflated layout and keeps the scroll view for
 * pull-to-refresh. reloadContent asks ItemRequests to load the model's type from its readURL, with
 * a SpacesChatsLambda built on this fragment as the callback. onResume hides the main activity's
 * frame and top panel and limits refresh to the top edge. onDestroyView drops both view
 * references.
 */
package com.alladex.app.cyrinex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import app.chat.async.BaseApiTask
import app.chat.ui.PullToRefreshFragment
import app.requests.ItemRequests
import app.cyrinex.functions.SpacesChatsLambda
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.files.FilePageView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class FileFragment : PullToRefreshFragment() {
    var filePage: FilePageModel? = null
    var pageView: FilePageView? = null
    // The page view, for the runnables that show a page loaded in the background.
    val filePageView: FilePageView? get() = pageView
    private var scrollView: NestedScrollView? = null


    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment outlives its view, so the view is cleared here. After that, filePageView
        // returns null to any callback that arrives late.
        pageView = null
        scrollView = null
    }

    override fun getScrollableView(): View? {
        return scrollView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareFragment()
        if (arguments != null) {
            // Stays null when the bundle has no "file" entry. onCreateView then binds nothing, and
            // reloadContent throws on the !!.
            filePage = requireArguments().getParcelable("file")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_file, container, false)
        scrollView = root.findViewById(R.id.scrollView)
        val model = filePage
        // Without a model, the page view is left unbound and pageView stays null.
        if (model != null) {
            val pageView1 = root.findViewById<FilePageView>(R.id.post_page)
            pageView1.setModel(model)
            pageView = pageView1
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        val mainActivity1 = activity as? MainActivity
        if (mainActivity1 != null) {
            val fragmentFrame1 = mainActivity1.fragmentFrame
            if (fragmentFrame1 != null) {
                fragmentFrame1.visibility = View.GONE
            }
            mainActivity1.binding.topPanel.visibility = View.GONE
            // The textarea mode is set only when the host is a MainActivity.
            mainActivity1.setTextareaMode(0)
        }
        val refreshLayout =
            refreshLayoutRef.get()
        if (refreshLayout != null) {
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP)
        }
    }

    override fun reloadContent() {
        val flags = BaseApiTask.DEFAULT_FLAGS
        val resHelper = SpacesChatsApp.resHelper
        val context = AppUtils.resolveContext(context)
        val model1 = filePage
        val type = model1!!.type
        // Both the model and its readURL must be set; if either is null, the !! throws before any
        // request is made.
        val model2 = filePage!!.readURL
        val model = model2!!
        val callback =
            SpacesChatsLambda(23, this)
        val requests = ItemRequests
        requests.load(type, callback, null, context, model)
    }
}
