// Stand-in for a Firebase Crashlytics report (library internal), named by app.tasks.DispatchRunnable's
// kind 8.
package app.core

class ReportData(@JvmField val reportId: String)
