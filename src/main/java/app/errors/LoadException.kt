package app.errors

/**
 * A page load that failed (the server's error answer or a parse error): the loaders' error
 * callbacks store it and the loading thread rethrows it, so the list shows its retry state.
 */
class LoadException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
