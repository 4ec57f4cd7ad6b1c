// Stand-ins for Google's datatransport runtime internals under their generated names, as the forced
// upload of app.chat.callbacks.UiActionRunnable kind 23 (the library's ForcedSender; no app code
// constructs that kind) calls them: s_2 a transport (TransportImpl, package-private in the library)
// with its context a; t_2.a() the runtime, whose uploader d logs and uploads a context's events
// through the real TransportRuntime.
package B2

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime

class s_2(@JvmField val a: ContextHolder) {
    class ContextHolder(private val context: TransportContext) {
        fun b(priority: Priority): TransportContext = context.withPriority(priority)
    }
}

object t_2 {
    @JvmField val d = Uploader()

    @JvmStatic
    fun a(): t_2 = this

    class Uploader {
        fun a(context: TransportContext, attempt: Int) {
            TransportRuntime.getInstance().uploader.logAndUpdateState(context, attempt)
        }
    }
}
