// Stand-in for kotlinx.coroutines' channel internals (a closable element queue, its closed marker,
// the holder of a channel, the undelivered-element handler and the exception hand-off), which
// LambdaCallback kinds 3 and 4 run; only the library's own code path reaches them.
package contexts

/** Where an uncaught failure goes: the thread's handler unless one is given. */
class ExecutionContext(@JvmField val handler: Thread.UncaughtExceptionHandler? = null)
