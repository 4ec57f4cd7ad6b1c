package app.errors

/**
 * A page or file list that failed to load (a request or parse error): the loaders keep it and
 * hand it to the screen, which shows its message when showError is set.
 */
class LoadException(cause: Throwable?) : Exception(cause?.message, cause) {
    @JvmField
    var showError: Boolean = true
}
