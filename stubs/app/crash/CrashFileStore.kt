// Stand-in for Crashlytics' FileStore: the root directory its files live under (app.multi.DelegatingHelper
// kind 12 reads its settings file there).
package app.crash

class CrashFileStore(@JvmField val rootDir: Any?)
