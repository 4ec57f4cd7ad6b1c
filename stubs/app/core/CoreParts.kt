// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: Crashlytics' report sender and its queued report.
package app.core

import java.io.File

class QueuedReport(@JvmField val reportId: String, @JvmField val file: File)
