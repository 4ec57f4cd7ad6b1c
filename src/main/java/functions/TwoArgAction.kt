package functions

/** A callback of two arguments, such as a request's (code, answer) handler. */
interface TwoArgAction<A, B, R> : (A, B) -> R
