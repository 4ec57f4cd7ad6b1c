package callbacks

import android.os.Bundle

/**
 * A command run when something has finished (a login, a download, a dialog's answer ...).
 * Subclasses put their work in execute(); the callers run it under the names they use. extras
 * carries results back to the one who made the command (the login's answer code, for one).
 */
abstract class CompletionCallback {
    @JvmField
    val extras: Bundle = Bundle()

    open fun execute() {}

    open fun onComplete() {
        execute()
    }

    fun complete() = onComplete()

    fun callback() = onComplete()

    operator fun invoke() = onComplete()
}
