// Stand-in for the Facebook SDK's crash shield under its generated name (b: is the owner disabled,
// a: log a throwable and disable the owner), as that SDK's code in app.chat.callbacks.StartupTask calls
// it; it hands on to the shield stand-in of instrument.InstrumentationUtil.
package r2

import instrument.InstrumentationUtil

object a_2 {
    @JvmStatic
    fun b(owner: Any): Boolean = InstrumentationUtil.isDisabled(owner)

    @JvmStatic
    fun a(owner: Any, throwable: Throwable) = InstrumentationUtil.logError(owner, throwable)
}
