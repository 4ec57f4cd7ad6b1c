// Stand-in for AppCompat's menu popups under generated names: the cascading popup (e_2) with its
// shown entries (d_2), the standard popup (C_2) and the list window each one shows (MenuListWindow).
// Only their own global-layout listener reaches them (LayoutListener kinds 2 and 3).
package n

import android.view.View

/** A popup list window: P is whether it is modal, c() shows it. */
class MenuListWindow {
    @JvmField var P = false
    @JvmField var shown = false

    fun c() {
        shown = true
    }
}

/** One shown entry of a cascading popup, with its window. */
class d_2(@JvmField val a: MenuListWindow)

/** A cascading menu popup: a() is whether it shows, z its shown entries, G its anchor. */
class e_2 {
    @JvmField val z = ArrayList<d_2>()
    @JvmField var G: View? = null

    fun a(): Boolean = z.isNotEmpty()

    fun dismiss() {
        z.clear()
    }
}

/** A standard menu popup: a() is whether it shows, z its window, E its anchor. */
class C_2 {
    @JvmField val z = MenuListWindow()
    @JvmField var E: View? = null

    fun a(): Boolean = z.shown

    fun dismiss() {
        z.shown = false
    }
}
