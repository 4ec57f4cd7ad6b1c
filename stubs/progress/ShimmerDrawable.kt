// Stand-in for the smooth-progress drawable of an unserved progress-bar library: the moving sections'
// state that hpack.DispatchTask's frame case (kind 2) advances. No app code builds one.
package progress

import android.graphics.drawable.Drawable

abstract class ShimmerDrawable : Drawable() {
    @JvmField var activeSectionCount = 0
    @JvmField var sectionCount = 0
    @JvmField var startSpeed = 1f
    @JvmField var speed = 1f
    @JvmField var offset = 0f
    @JvmField var maxOffset = 1f
    @JvmField var wrapped = false
    @JvmField var running = false
    // The frame task that the drawable schedules on itself
    @JvmField var updater: Runnable? = null
}
