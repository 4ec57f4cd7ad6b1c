package providers

import app.chat.async.MediaRepository

/** The one MediaRepository of the app, made on first use; the picker and its loader share it. */
object MediaRepositoryProvider {
    private var repository: MediaRepository? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): MediaRepository = repository ?: MediaRepository().also { repository = it }

    // The same, under the name the loader asks for it by.
    @JvmStatic
    fun getRepository(): MediaRepository = getInstance()
}
