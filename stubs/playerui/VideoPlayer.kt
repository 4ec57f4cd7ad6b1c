// Stand-in for the YouTube player library's player and its listener list, which only that library's
// JavaScript bridge reaches (app.chat.ui.DispatchRunnable's default kind).
package playerui

class VideoPlayer(@JvmField val instance: Any? = null) {
    fun interface Listener {
        fun onVideoEvent(player: Any?, id: String)
    }

    @JvmField val listeners: MutableList<Listener> = ArrayList()
}
