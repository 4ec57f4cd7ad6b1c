// Stand-in under a generated name for EmojiCompat's FontRequest metadata loader (a private class of the library;
// app.core.DispatchRunnable kind 24): its lock (u) and the executor it loads on (w). No font provider is had,
// so a load starts nothing.
package n0

import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.Executor

open class n_2 : EmojiCompat.MetadataRepoLoader {
    @JvmField val u = Any()
    @JvmField var w: Executor? = null

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {}
}
