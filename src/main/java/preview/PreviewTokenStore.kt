package preview

/**
 * The preview tokens of the file previews shown so far, kept for the app's life in one shared store
 * (created on first use by the first preview that has a token). The previews of files, pictures and
 * attachments register their token when they are shown; the picture viewer does the same when it
 * loads one.
 */
class PreviewTokenStore(@JvmField val kind: Int) {

    private val tokens = LinkedHashSet<String>()

    @Synchronized
    fun register(token: String) {
        tokens.add(token)
    }

    // The same step under the names the file and picture previews and the viewer call it by.
    fun registerToken(token: String) = register(token)

    fun setToken(token: String?) {
        if (token != null) register(token)
    }

    fun load(token: String) = register(token)

    @Synchronized
    fun contains(token: String): Boolean = token in tokens

    companion object {
        @JvmField
        var instance: PreviewTokenStore? = null
    }
}
