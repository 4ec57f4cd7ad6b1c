// Stand-in for a generated name that two library code paths read: kotlin-reflect's raw type projection
// computer (i gives the projection of an erased type parameter; app.cyrinex.functions.SpacesChatsLambda
// kind 19), and the Facebook SDK's AppEventsLogger settings (the flush behaviour r, which only that SDK's own
// code path reads; app.chat.callbacks.StartupTask kind 13).
package O1

object j {
    @JvmStatic
    fun i(parameter: W8.S_2, attributes: k9.a_2, eraser: v7.c_2, erased: Any?): M9.Q_2 = M9.Q_2(erased)

    @JvmStatic
    fun r(): Y1.k = settings.SdkSettings.getFlushBehavior()
}
