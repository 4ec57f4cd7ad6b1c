package push

/** The push handler under the name the worker and the registry use: one interface, PushListener. */
typealias PushHandler = PushListener
