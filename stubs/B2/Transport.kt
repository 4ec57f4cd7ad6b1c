// Stand-in for Google's datatransport runtime internals under their generated names, as the forced
// upload of app.chat.callbacks.UiActionRunnable kind 23 (the library's ForcedSender; no app code
// constructs that kind) calls them: s_2 a transport (TransportImpl, package-private in the library)
// with its context a; the upload itself goes through the real TransportRuntime's uploader.
package B2

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext

class s_2(@JvmField val a: ContextHolder) {
    class ContextHolder(private val context: TransportContext) {
        fun b(priority: Priority): TransportContext = context.withPriority(priority)
    }
}
