package app.listeners

/** A contact request's listener: told the request's result code. */
typealias ResultListener = callbacks.CodeStringCallback
