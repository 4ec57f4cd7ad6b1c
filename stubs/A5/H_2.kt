// Stand-in under a generated name for ExoPlayer's analytics queue tracker lookup (app.core.DispatchRunnable kind
// 10): the media period now playing, the first of the queue, else the one already playing.
package A5

import M2.Q0_2
import k5.L_2
import p3.z_2

class H_2 {
    companion object {
        @JvmStatic
        fun D(player: Any?, queue: L_2, playing: z_2?, period: Q0_2): z_2? =
            queue.items.firstOrNull() as z_2? ?: playing
    }
}
