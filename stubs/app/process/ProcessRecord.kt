// Stand-in for Firebase Sessions' ProcessDetails (a library internal): one running process of the
// app's user id, as app.process.ProcessUtils lists them.
package app.process

data class ProcessRecord(
    @JvmField val pid: Int,
    @JvmField val importance: Int,
    @JvmField val processName: String,
    @JvmField val isDefaultProcess: Boolean
)
