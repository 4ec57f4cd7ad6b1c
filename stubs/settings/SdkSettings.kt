// Stand-in for the Facebook SDK's app events settings, which only that SDK's own code path reads
// (app.chat.ui.DispatchRunnable kind 10): the flush behaviour, automatic unless set.
package settings

import appevents.FlushBehavior

object SdkSettings {
    @JvmField var flushBehavior: FlushBehavior = FlushBehavior.AUTO

    @JvmStatic
    fun getFlushBehavior(): FlushBehavior = flushBehavior
}
