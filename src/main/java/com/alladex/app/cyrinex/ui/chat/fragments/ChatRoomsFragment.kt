/*
 * Shows the open chat rooms screen with two grids, rooms and comm rooms, both cleared and refilled
 * by one request built from "api/chat" and "getRooms". onCreateView inflates the grids, titles and
 * two buttons and starts the first load. Pull-to-refresh calls reloadContent, which loads again.
 * onStart hides the composer frame, shows menu item 1, selects the second tab and sets refresh to
 * the top edge. onDestroyView clears the view fields.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.index.MainPageTitleView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.cyrinex.functions.DismissCallback
import app.chat.handlers.ActionClickListener
import app.chat.handlers.RoomsUpdateLambda
import app.chat.handlers.ViewClickListener
import app.chat.async.MultiResponseHandler
import app.upload.RequestParams
import app.chat.ui.PullToRefreshFragment

class ChatRoomsFragment : PullToRefreshFragment() {
    //view
    var scrollView: NestedScrollView? = null

    //view
    var titleView: MainPageTitleView? = null

    //view
    var roomsGrid: GridLayout? = null

    //view
    var commRoomsGrid: GridLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val appUtils = SpacesChatsApp.resHelper
        val view = inflater.inflate(R.layout.fragment_chat_rooms, container, false)
        scrollView = view.findViewById(R.id.scroll_view)
        val titleView = view.findViewById<MainPageTitleView>(R.id.title)
        titleView.setTitle(appUtils.getString2(R.string.navigation_open_chats))
        roomsGrid = view.findViewById(R.id.rooms_grid)
        val title2 = view.findViewById<MainPageTitleView>(R.id.title2)
        val name = appUtils.getString2(R.string.chat_type_3)
        title2.setTitleWithIcon(name, null, DismissCallback(2, this))
        this.titleView = title2
        commRoomsGrid = view.findViewById(R.id.rooms_comm_grid)
        // Called only after both grids have been found, so both are cleared before the request.
        loadRooms()
        val view1 = view.findViewById<ButtonView>(R.id.button_3)
        view1.showLeadingView()
        view1.applyIconTint(R.color.colorWhite, false)
        // button_3's listener gets this fragment, while button_2's ActionClickListener(1) is built
        // without it.
        view1.setOnClickListener(ViewClickListener(2, this))
        val appButton = view.findViewById<ButtonView>(R.id.button_2)
        appButton.showLeadingView()
        appButton.applyIconTint(R.color.colorWhite, false)
        appButton.setOnClickListener(ActionClickListener(1))
        return view
    }

    /**
     * loadRooms null-checks each grid, so it can still run after these fields are cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        roomsGrid = null
        titleView = null
        commRoomsGrid = null
        scrollView = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        val activity = this.activity as? MainActivity
        if (activity != null) {
            val fragmentFrame = activity.fragmentFrame
            fragmentFrame?.visibility = View.GONE
            activity.showMenu(MainActivity.toMenuItems(arrayListOf(1)))
            activity.setupRetryButton()
            activity.setTextareaMode(0)

            // highlight the selected tab
            val profile = activity.actionBarFragment
            if (profile != null) {
                profile.clearSelection()
                val secondButton = profile.secondButton
                if (secondButton != null) {
                    secondButton.isSelected = true
                }
            }
        }
        // When the reference is empty, the refresh direction is left unchanged.
        val refreshLayout = refreshLayoutRef.get() as SwipyRefreshLayout?
        if (refreshLayout != null) {
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP)
        }
    }

    override fun reloadContent() {
        loadRooms()
    }

    override fun getScrollableView(): View? {
        return scrollView
    }

    /**
     * Both grids are emptied first and stay empty until the request succeeds. Success reaches
     * RoomsUpdateLambda(this, 0) through MultiResponseHandler(callback, 0).
     */
    fun loadRooms() {
        if (roomsGrid != null) {
            roomsGrid!!.removeAllViews()
        }
        if (commRoomsGrid != null) {
            commRoomsGrid!!.removeAllViews()
        }

        //тут получаем список комнат чатов
        val callback = RoomsUpdateLambda(this, 0)
        val request = e_2.L(e_2.t("api/chat"), "getRooms", RequestParams())
        request.successCallback = MultiResponseHandler(callback, 0)
        request.execute()
    }
}
