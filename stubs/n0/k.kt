// Stand-in under a generated name for EmojiCompat's load callback that shuts its executor down when done
// (app.core.DispatchRunnable kind 24).
package n0

import java.util.concurrent.ThreadPoolExecutor

class k(@JvmField val callback: h1.y_2, @JvmField val executor: ThreadPoolExecutor)
