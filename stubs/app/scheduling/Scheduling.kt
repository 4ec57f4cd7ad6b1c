// Stand-ins for the transport runtime's WorkScheduler and Uploader (SettingsStore's upload-factory role):
// the uploader holds what it uploads with; no event leaves the app.
package app.scheduling

import android.content.Context
import app.backend.BackendLookup
import app.events.EventRepository
import app.events.HealthMetricsRepository
import app.sync.LockGuard
import app.time.TimeSource
import java.util.concurrent.Executor

interface TaskScheduler

class UploadWorker(
    @JvmField val context: Context?,
    @JvmField val backendLookup: BackendLookup?,
    @JvmField val eventRepository: EventRepository?,
    @JvmField val taskScheduler: TaskScheduler?,
    @JvmField val executor: Executor?,
    @JvmField val lockGuard: LockGuard?,
    @JvmField val clock: TimeSource?,
    @JvmField val uptimeClock: TimeSource?,
    @JvmField val healthMetrics: HealthMetricsRepository?
)
