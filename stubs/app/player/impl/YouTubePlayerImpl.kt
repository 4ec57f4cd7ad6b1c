// Stand-in for the YouTube player library's internal YouTubePlayerImpl: the listeners its web bridge calls.
package app.player.impl

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

abstract class YouTubePlayerImpl : YouTubePlayer {
    @JvmField val listeners: MutableSet<YouTubePlayerListener> = LinkedHashSet()

    override fun addListener(listener: YouTubePlayerListener): Boolean = listeners.add(listener)

    override fun removeListener(listener: YouTubePlayerListener): Boolean = listeners.remove(listener)
}
