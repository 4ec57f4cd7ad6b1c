package app.chat.handlers

import app.chat.async.BaseSyncController
import app.chat.async.FriendsFilter
import app.chat.async.FriendsLoader
import app.responses.PeopleListLoader
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.ui.chat.fragments.CommRoomsFragment
import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * typeKey picks how handle is cast: 0 CommRoomsFragment, 1 PeopleFragment, 2 FriendsFragment. Any
 * other value passes tab.position to setCurrentItem.
 */
class TabSelectionListener : TabLayout.OnTabSelectedListener {

    val typeKey: Int
    val handle: Any?

    constructor(typeKey: Int, handle: Any?) {
        this.typeKey = typeKey
        this.handle = handle
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (this.typeKey) {
            0 -> {
                // Change the room type that we have selected and reload
                val selectedType: Int = CommRoomsFragment.tabTypes[tab.position]
                val fragment = this.handle as CommRoomsFragment
                fragment.selectedType = selectedType
                // True only when the selected tab maps to type 2.
                fragment.typeTwoSelected = fragment.selectedType == 2
                fragment.reloadRooms()
            }

            1 -> {
                val position = tab.id
                val fragment = this.handle as PeopleFragment

                // If the request is not done yet
                // stop it to reload the items
                fragment.loader?.cancel(true)
                // Cleared before the new load so items from the previous tab do not mix with the
                // new ones.
                fragment.adapter?.clear(true)

                // position indexes both tabTypes and tabModes, so the two arrays must stay the
                // same length and order.
                fragment.thirdTabSelected = position == 2
                fragment.currentType = PeopleFragment.tabTypes[position]
                fragment.currentMode = PeopleFragment.tabModes[position]

                // clear() above tolerated a null adapter, but this line throws on one.
                val adapter = fragment.adapter!!
                val filter = fragment.createFilter()
                val loader = PeopleListLoader(adapter, filter)
                BaseSyncController.start(loader)
                fragment.loader = loader
            }

            2 -> {
                val position = tab.id
                val fragment = this.handle as FriendsFragment

                // The tab that is already selected keeps its current loader
                if (position != fragment.selectedTab) {
                    // If the request is not done yet
                    // stop it to reload the items
                    fragment.loader?.cancel(true)
                    fragment.adapter?.clear(true)

                    // Change the tab id that we have selected
                    // This Id will be used to determine type of request
                    fragment.selectedTab = tab.id

                    val adapter = fragment.adapter!!
                    val query = fragment.searchQuery
                    val selectedTab = fragment.selectedTab
                    val filterFlag = fragment.filterFlag
                    // The search query and filterFlag are carried over from the fragment, so they
                    // persist across tab changes.
                    val filter = FriendsFilter(null, selectedTab, query, filterFlag)
                    val loader = FriendsLoader(adapter, filter)
                    val request = loader.createRequest()
                    // This tab loads through loader.load with a refresh request, while the people
                    // tab uses BaseSyncController.start.
                    request.refresh = true
                    loader.load(request)
                    fragment.loader = loader
                }
            }

            else -> {
                (this.handle as ViewPager).setCurrentItem(tab.position)
            }
        }
    }

    /**
     * Only onTabSelected reacts to tabs. The other two do nothing.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
