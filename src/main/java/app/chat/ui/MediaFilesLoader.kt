/*
 * Loads, on a background thread, a LogEntry for a MediaPickerFragment, with title holding the item
 * list and source any error. Mode 0 treats the fragment as a LocalMediaPickerFragment, advances
 * its page counter and reads a list by url or by listId depending on mediaType. Any other mode
 * sends a "select" request to "api/files" with type, optional folder and page. The lifecycle
 * overrides only log, apart from onCancelLoad's return value and deliverResult passing the entry
 * on.
 */
package app.chat.ui

import android.content.Context
import android.util.Log
import app.attach.LogEntry
import app.chat.async.MailResponseHandler
import app.chat.async.MediaRepository
import app.errors.LoadException
import providers.MediaRepositoryProvider
import app.upload.RequestParams
import com.alladex.app.cyrinex.fragments.LocalMediaPickerFragment
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import androidx.loader.content.AsyncTaskLoader

class MediaFilesLoader(
    private val fragment: MediaPickerFragment,
    context: Context,
    private val mode: Int
) : AsyncTaskLoader<LogEntry>(context) {

    override fun loadInBackground(): LogEntry? {
        when (mode) {
            0 -> {
                val result = LogEntry()
                result.title = ArrayList<Any>()
                val mediaSource = fragment as LocalMediaPickerFragment
                // Post-increment: page advances on every call, but a list is loaded only when page
                // was below 2 before the call; later calls return an entry whose title is the
                // empty list.
                val page2 = mediaSource.page++
                if (page2 < 2) {
                    // Type 5 loads from the fragment's url, while other types load by listId
                    // through the repository.
                    if (mediaSource.mediaType == 5) {
                        MediaRepositoryProvider.getRepository()
                        val mediaType = mediaSource.mediaType.toByte()
                        val url2 = mediaSource.url
                        val copier = LoadResultCopier(result, 0)
                        var list: ArrayList<Any?>? = null
                        var exception: LoadException? = null
                        if (mediaType == 5.toByte()) {
                            try {
                                list = MediaRepository.loadFromUrl(url2)
                            } catch (e: Exception) {
                                exception = LoadException(e)
                                list = null
                            }
                        } else {
                            list = null
                        }
                        // The copy goes straight onto result through copier.target, so result ends
                        // with the list or null in title, any LoadException in source and a null
                        // payload, replacing the empty list set earlier.
                        val target = copier.target
                        target.title = list
                        target.source = exception
                        target.payload = null
                    } else {
                        val repository = MediaRepositoryProvider.getRepository()
                        val mediaType3 = mediaSource.mediaType.toByte()
                        val listId2 = mediaSource.listId.toLong()
                        val copier2 = LoadResultCopier(result, 1)
                        var list2: ArrayList<Any?>? = null
                        var exception2: LoadException? = null
                        try {
                            // Only types 6, 7 and 25 fetch a list; any other type leaves title
                            // null with no error in source.
                            if (mediaType3 == 6.toByte()) {
                                list2 = repository.loadType6List(listId2)
                            } else if (mediaType3 == 7.toByte()) {
                                list2 = repository.loadType7List(listId2)
                            } else if (mediaType3 == 25.toByte()) {
                                list2 = repository.loadType25List(listId2)
                            }
                        } catch (e2: Exception) {
                            // A repository exception is wrapped in LoadException and the list
                            // dropped, so a caller tells failure from an empty result by checking
                            // source.
                            exception2 = LoadException(e2)
                            list2 = null
                        }
                        val target2 = copier2.target
                        target2.title = list2
                        target2.source = exception2
                        target2.payload = null
                    }
                }
                return result
            }
            else -> {
            }
        }
        Log.v("LOADER", "start")
        val result2 = LogEntry()
        val filesList = ArrayList<Any?>()
        result2.title = filesList
        try {
            val params = RequestParams()
            params.add("method", "select")
            params.add("Ft", fragment.mediaType)
            val listId = fragment.listId
            // A listId of 0 sends no "Dir" parameter at all.
            if (listId != 0) {
                params.add("Dir", listId)
            }
            params.add("P", fragment.page)
            val method = params.entries.firstOrNull { it.key == "method" }?.value
            val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/files"), method, params)
            // The handler receives filesList and result2, so items it adds show up in the returned
            // entry's title; the error callback stores the error in source instead.
            request.successCallback = MailResponseHandler(this, filesList, fragment, result2)
            request.errorCallback = { _, error ->
                result2.source = error; null
            }
            request.execute()
            // result2 is returned right after execute(), so its contents depend on whether the
            // callbacks have already run by then.
            return result2
        } catch (e: Exception) {
            // A failure while building or starting the request is stored as a LoadException, and
            // title stays the empty list.
            result2.source = LoadException(e)
        }
        return result2
    }

    override fun onCancelLoad(): Boolean {
        Log.v("LOADER", "cancel2")
        // Returning false without calling super leaves the running load uncancelled and reports
        // that no cancellation was started.
        return false
    }

    override fun onCanceled(data: LogEntry?) {
        Log.v("LOADER", "cancel")
    }

    override fun onReset() {
        Log.v("LOADER", "onReset")
    }

    override fun onStartLoading() {
        Log.v("LOADER", "onStartLoading")
    }

    override fun onStopLoading() {
        Log.v("LOADER", "onStopLoading")
    }

    override fun deliverResult(data: LogEntry?) {
        Log.v("LOADER", "deliverResult")
        // Logs, then uses the default delivery so registered listeners receive the entry.
        super.deliverResult(data)
    }
}
