// Stand-in for the Facebook SDK's AppEventsLogger settings under its generated name (the flush
// behaviour r), which only that SDK's own code path reads (app.chat.callbacks.StartupTask kind 13).
package O1

object j {
    @JvmStatic
    fun r(): Y1.k = settings.SdkSettings.getFlushBehavior()
}
