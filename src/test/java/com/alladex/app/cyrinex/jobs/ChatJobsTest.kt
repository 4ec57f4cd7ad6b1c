package com.alladex.app.cyrinex.jobs

import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGifInfoHandle::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class ChatJobsTest {
    /** J10: the home screen lists the site's chat rooms in its grid. */
    @Test
    fun listsRooms() {
        Jobs.site.addRoom("Lobby")
        Jobs.site.addRoom("Garden")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == 2 }
        val shown = ChatJobs.texts(rooms.roomsGrid)
        assertTrue(shown, shown.contains("Lobby") && shown.contains("Garden"))
    }
}
