package actions

/**
 * A function with no argument, under the name the views and callbacks use for it (Kotlin's
 * Function0): click actions, removers, success callbacks.
 */
typealias NoArgAction = () -> Any?
