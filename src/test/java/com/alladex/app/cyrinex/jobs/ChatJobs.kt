package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import standin.Site

/**
 * What the chat job tests share: the main screen after a log in, its current screen, a view by its text, another user's post,
 * a room opened from the home screen and an attachment picked through its composer.
 */
object ChatJobs {
    /** Logs in and starts the main screen with the intent the login hands on, plus [extras]. */
    fun openMain(user: String = "alice", extras: Intent.() -> Unit = {}): MainActivity {
        val intent = Jobs.logIn(user, "secret").apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
    }

    /** The screen the main screen's navigation shows now. */
    fun screen(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** The first view under [view] whose text contains [text]. */
    fun find(view: View?, text: String): View? = Jobs.find(view) { it is TextView && it.text.contains(text) }

    /** [from] logs in to the site and says [text] in [room] (to [to] if given) through the site's sendMessage. */
    fun post(room: Site.Room, from: Site.User, text: String, to: Site.User? = null) {
        val fields = mutableListOf<Pair<String, Any>>("Rid" to room.id, "msg" to text, "Private" to 0)
        if (to != null) fields.add("To_user_id" to to.id)
        Jobs.call(from.name, "chat/sendMessage", *fields.toTypedArray())
    }

    /** Taps the item [id]'s button on the screen's action bar (the media viewer's menu), once the bar shows it. */
    fun tapBarItem(activity: MainActivity, id: Int) {
        var button: ActionMenuItemView? = null
        Jobs.waitFor("the bar's item $id") {
            button = Jobs.find(activity.window.decorView) { it is ActionMenuItemView && it.itemData.itemId == id && it.isShown } as ActionMenuItemView?
            button != null
        }
        button!!.performClick()
    }

    /** Taps [room] in the home screen's rooms, once they show. */
    fun openRoom(main: MainActivity, room: Site.Room) {
        Jobs.waitFor("the home screen") { screen(main) is ChatRoomsFragment }
        val rooms = screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == Jobs.site.rooms.size }
        rooms.roomsGrid!!.getChildAt(Jobs.site.rooms.keys.indexOf(room.id)).performClick()
        Jobs.waitFor("the room") { (screen(main) as? ChatFragment)?.roomId == room.id }
    }

    /** Taps the composer's paperclip, its menu's item [item] ("Attach file", "Attach music") and the source dialog's item [source]. */
    fun pickFromAttachMenu(main: MainActivity, item: Int, source: Int) {
        main.inputFragmentRef.get()!!.requireView().findViewById<View>(R.id.attach_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertNotNull(menu)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, source, source.toLong())
    }

    /** Through the paperclip's item [item] and the user's own files of that kind, takes the one shown as [name]; back in the room. */
    fun pickOwn(main: MainActivity, item: Int, name: String) {
        pickFromAttachMenu(main, item, 1) // then my files (my music)
        var picker: MediaPickerFragment? = null
        Jobs.waitFor("my files") {
            picker = screen(main) as? MediaPickerFragment
            picker?.view?.let { find(it, name) } != null
        }
        val list = picker!!.listContainer as AbsListView
        val position = list.getPositionForView(find(list, name))
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.getItemIdAtPosition(position))
        Jobs.waitFor("the room again") { screen(main) is ChatFragment }
    }
}
