package app.errors

/**
 * A page or file list that failed to load (the server's error answer, a request or parse error): the
 * loaders' error callbacks store it and the loading thread rethrows it, so the list shows its retry state;
 * the screen shows its message when showError is set.
 */
class LoadException : Exception {
    @JvmField
    var showError: Boolean = true

    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause?.message, cause)
}
