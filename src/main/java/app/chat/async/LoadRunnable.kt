/*
 * Runs one step of a paged load chosen by mode, and moves the load between threads by posting new
 * LoadRunnables with other modes. Mode 3 reads the locally built page, posts it, and then hands
 * the network step to the worker handler as mode 7, which falls into else. The else branch fetches
 * the page through createLoader and posts it. It then passes the result, and the models the
 * adapter held that the result no longer contains, to a background MultiTaskRunnable. Every other
 * mode only updates the adapter's load state, with true for mode 5 and false for the rest. Both
 * working steps back off when the loader is paused.
 */
package app.chat.async

import app.chat.callbacks.DispatchRunnable
import app.chat.handlers.MultiTaskRunnable
import app.chats.async.DispatchLambda
import app.errors.ErrorRunnable
import app.errors.LoadException
import com.alladex.app.cyrinex.models.base.SortedModel
import java.util.LinkedHashSet

class LoadRunnable(val loader: BaseSyncController, val loadParam: PagedRequest, val mode: Int) : Runnable {


    override fun run() {
        when (mode) {
            0 -> {
                loader.adapter.updateLoadState(false, loadParam.active)
            }
            1 -> {
                loader.adapter.updateLoadState(false, loadParam.active)
            }
            2 -> {
                loader.adapter.updateLoadState(false, loadParam.active)
            }
            3 -> {
                // A paused loader skips the local read; mode 4 only clears the load state on the
                // main thread.
                if (loader.paused) {
                    loader.mainThreadHandler.post(LoadRunnable(loader, loadParam, 4))
                    return
                }
                val items = loader.buildPendingList(loadParam)

                loader.postItems(items)
                // A SyncContactsController stops after the local page, and mode 6 clears the
                // state. Other loaders show loading (mode 5) only when cached items were posted,
                // then always go on to the network step on the worker.
                if (loader !is SyncContactsController) {
                    if (!items.isEmpty()) {
                        loader.mainThreadHandler.post(LoadRunnable(loader, loadParam, 5))
                    }

                    loader.workerHandler.post(LoadRunnable(loader, loadParam, 7))
                } else {
                    loader.mainThreadHandler.post(LoadRunnable(loader, loadParam, 6))
                }

            }
            4 -> {
                loader.adapter.updateLoadState(false, loadParam.active)
            }
            5 -> {
                loader.adapter.updateLoadState(true, loadParam.active)
            }
            6 -> {
                loader.adapter.updateLoadState(false, loadParam.active)
            }
            else -> {
                // A paused loader skips the network fetch, and mode 1 clears the load state
                // instead.
                if (loader.paused) {
                    loader.mainThreadHandler.post(LoadRunnable(loader, loadParam, 1))
                    return
                }

                try {
                    val result = loader.createLoader(loadParam)
                    // An incomplete or empty page pauses an active load and hands the loader to
                    // DispatchRunnable on the main thread; a later paused check then stops further
                    // fetches.
                    if (!result.isComplete || result.isEmpty()) {
                        if (loadParam.active) {
                            loader.paused = true
                            loader.mainThreadHandler.post(DispatchRunnable(loader))
                        }
                    }
                    // An active load that starts at offset 0 marks the adapter as having more
                    // above its top.
                    if (loadParam.active && loadParam.offset == 0) {
                        loader.adapter.hasMoreTop = true
                    }

                    // remaining goes to forEachModel's DispatchLambda, and then every result item
                    // is removed from it. For example, if it then holds the adapter's A, B, C and
                    // the server returned B and C, only A is passed on. Removal depends on
                    // SortedModel equality.
                    val remaining = LinkedHashSet<SortedModel>()
                    loader.adapter.forEachModel(DispatchLambda(loader, 13, remaining))

                    if (!result.isEmpty()) {
                        for (item in result) {
                            remaining.remove(item)
                        }
                    }

                    loader.postItems(result)

                    loader.backgroundHandler.post(MultiTaskRunnable(loader, result, remaining, loadParam, 4))

                } catch (ex: LoadException) {
                    // On failure, mode 2 clears the load state, fetching is reset, and the
                    // exception is kept in lastError and reported through ErrorRunnable with 11.
                    loader.mainThreadHandler.post(LoadRunnable(loader, loadParam, 2))
                    loader.fetching = false
                    loader.lastError = ex
                    loader.mainThreadHandler.post(ErrorRunnable(loader, 11, ex))
                    ex.printStackTrace()
                }
            }
        }
    }


}
