// Stand-in for Glide's DiskLruCache and its Entry (com.bumptech.glide.disklrucache), as DrmSession's
// kind-10 editor case uses them.
package app.cache

import java.io.File

open class DiskCache(@JvmField val directory: File, @JvmField val valueCount: Int) {
    // Set once a write failed; the cache takes no more edits (DiskLruCache's journal error state)
    @JvmField var closed = false

    companion object {
        // Ends an edit: the entry's editor is released
        @JvmStatic fun completeEdit(cache: DiskCache, editor: Any, success: Boolean) {}
    }
}

class DiskCacheEntry(@JvmField val files: Array<File>) {
    @JvmField var readable = false
    @JvmField var currentEditor: Any? = null
}
