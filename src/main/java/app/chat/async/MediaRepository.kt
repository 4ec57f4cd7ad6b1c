package app.chat.async

import android.content.ContentUris
import android.net.Uri
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import androidx.collection.LongSparseArray
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.pick.FileDirPickModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import java.io.File

/**
 * The device's own media for the local picker (LocalMediaPickerFragment, API 29 and older): music
 * (type 6), pictures (7) and videos (25) from MediaStore, grouped by the folder (bucket) they are
 * in, and plain files (5) from a folder on disk. Asked with listId -1 it lists the folders; with a
 * folder's id, the files in it. One type's media are read once and kept until clearCache.
 */
class MediaRepository {

    /** Whether entries and entryMap hold the media of loadedType. */
    @JvmField
    var loaded = false

    /** Every item of the type loaded, newest first. */
    @JvmField
    var entries: ArrayList<FilePickModel> = ArrayList()

    /** The items of each folder, by bucket id. */
    @JvmField
    var entryMap: LongSparseArray<ArrayList<FilePickModel>> = LongSparseArray()

    /** The list last handed out. */
    @JvmField
    var lastResult: ArrayList<Any?>? = null

    /** The delayed ChatRefreshTask that a ChatContentObserver posted; a newer change cancels it. */
    @JvmField
    var pendingRefresh: Runnable? = null

    private var loadedType = -1
    private val folders = ArrayList<FileDirPickModel>()
    @Volatile
    private var cancel: CancellationSignal? = null

    fun loadType6List(listId: Long): ArrayList<Any?> = load(6, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, listId)

    fun loadType7List(listId: Long): ArrayList<Any?> = load(7, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, listId)

    fun loadType25List(listId: Long): ArrayList<Any?> = load(25, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, listId)

    /** Stops a query that is running; it ends with OperationCanceledException. */
    fun cancelLoading() {
        cancel?.cancel()
        cancel = null
    }

    @Synchronized
    fun clearCache() {
        loaded = false
        loadedType = -1
        entries = ArrayList()
        entryMap = LongSparseArray()
        folders.clear()
        lastResult = null
    }

    /** MediaStore changed (ChatContentObserver): the cached media are stale, so the next load reads them anew. */
    fun refresh() {
        clearCache()
    }

    private fun load(type: Int, collection: Uri, listId: Long): ArrayList<Any?> {
        synchronized(this) {
            if (!loaded || loadedType != type) {
                clearCache()
                query(type, collection)
                loadedType = type
                loaded = true
            }
            val result = ArrayList<Any?>()
            if (listId == -1L) result.addAll(folders) else result.addAll(entryMap.get(listId) ?: ArrayList())
            lastResult = result
            return result
        }
    }

    // Reads the whole collection, newest first, into entries, entryMap and one folder per bucket
    private fun query(type: Int, collection: Uri) {
        val signal = CancellationSignal()
        cancel = signal
        val resolver = SpacesChatsApp.instance!!.contentResolver
        resolver.query(collection, COLUMNS, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC", signal)?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(COLUMNS[0])
            val nameColumn = cursor.getColumnIndexOrThrow(COLUMNS[1])
            val bucketColumn = cursor.getColumnIndexOrThrow(COLUMNS[2])
            val bucketNameColumn = cursor.getColumnIndexOrThrow(COLUMNS[3])
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                val item = fileModel(type, cursor.getString(nameColumn) ?: "", ContentUris.withAppendedId(collection, id))
                item.outerId = id.toInt()
                entries.add(item)
                val bucket = cursor.getLong(bucketColumn)
                var list = entryMap.get(bucket)
                if (list == null) {
                    list = ArrayList()
                    entryMap.put(bucket, list)
                    val folder = FileDirPickModel()
                    folder.type = type
                    folder.outerId = bucket.toInt()
                    folder.setName(cursor.getString(bucketNameColumn) ?: "")
                    folder.cover = item
                    folders.add(folder)
                }
                list.add(item)
            }
        }
        for (folder in folders) {
            folder.count = entryMap.get(folder.outerId.toLong())?.size ?: 0
        }
        cancel = null
    }

    companion object {
        /** The columns read of each media item: id, file name, folder id and folder name. */
        @JvmField
        val COLUMNS = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            "bucket_id",
            "bucket_display_name"
        )

        /** The folders and files in the folder at url (a path on the device), folders first. */
        @JvmStatic
        fun loadFromUrl(url: String?): ArrayList<Any?> {
            val dir = if (url.isNullOrEmpty()) Environment.getExternalStorageDirectory() else File(url)
            val children = dir.listFiles()?.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() })) ?: emptyList()
            val result = ArrayList<Any?>()
            for (child in children) {
                if (child.isHidden) continue
                if (child.isDirectory) {
                    val folder = FileDirPickModel()
                    folder.type = 5
                    folder.outerId = 0
                    folder.setName(child.name)
                    folder.url = child.absolutePath
                    folder.count = child.list()?.size ?: 0
                    result.add(folder)
                } else {
                    result.add(fileModel(5, child.name, Uri.fromFile(child)))
                }
            }
            return result
        }

        // A picked file: its name without the extension, the extension and where it is
        private fun fileModel(type: Int, fileName: String, uri: Uri): FilePickModel {
            val item = FilePickModel()
            item.type = type
            val dot = fileName.lastIndexOf('.')
            item.setName(if (dot > 0) fileName.substring(0, dot) else fileName)
            item.ext = if (dot > 0) fileName.substring(dot + 1) else ""
            item.setLocalUri(uri)
            return item
        }
    }
}
