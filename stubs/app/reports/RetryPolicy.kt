// Stand-in for Firebase Crashlytics' report queue internals that app.tasks.DispatchRunnable's kind 8
// names: a report, its send result and the retry policy with its rate limiter. No app code constructs
// that kind; nothing is sent.
package app.reports

import app.concurrent.ReportResult
import app.core.ReportData
import java.util.concurrent.atomic.AtomicInteger

class RateLimiter { @JvmField val count = AtomicInteger() }

/** rate is reports per minute; the delay grows as base to the power of attemptCount(). */
class RetryPolicy(@JvmField val rate: Double, @JvmField val base: Double) {
    @JvmField val limiter = RateLimiter()
    private val attempts = AtomicInteger()
    fun attemptCount(): Int = attempts.get()
    fun send(report: ReportData, result: ReportResult) { attempts.incrementAndGet(); result.complete(report) }
}
