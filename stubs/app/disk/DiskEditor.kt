// Stand-in for OkHttp's DiskLruCache and its Entry (okhttp3.internal.cache), whose editing members are
// internal there, as DrmSession's kind-9 editor case uses them; DiskEntrySource is the sink that hides
// write faults (FaultHidingSink).
package app.disk

import app.io.Source
import java.io.File
import okhttp3.internal.io.FileSystem

open class DiskEditor(@JvmField val fileSystem: FileSystem) {
    @JvmField var closed = false

    // Ends an edit: the entry's editor is released
    open fun completeEdit(editor: Any, success: Boolean) {}
}

class DiskEntry(@JvmField val files: List<File>) {
    @JvmField var readable = false
    @JvmField var currentEditor: Any? = null
    @JvmField var detached = false
}

class DiskEntrySource(@JvmField val sink: okio.Sink, @JvmField val onException: (Any?) -> Any?) : Source
