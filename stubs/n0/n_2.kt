// Stand-in under a generated name for EmojiCompat's FontRequest metadata loader state (app.core.DispatchRunnable kind
// 24): its lock (u) and the executor it loads on (w).
package n0

import java.util.concurrent.Executor

open class n_2 {
    @JvmField val u = Any()
    @JvmField var w: Executor? = null
}
