// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: the transport's uploader and its work scheduler.
package app.upload

import app.transport.EventContext

class WorkScheduler { fun schedule(context: EventContext, attempt: Int, force: Boolean) {} }

class PendingWorkScheduler(@JvmField val eventStore: Any?) {
    @JvmField val workScheduler = WorkScheduler()
}

class RequestSender(@JvmField val eventStore: Any?)
