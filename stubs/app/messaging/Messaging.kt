// Stand-in for Firebase Messaging's internals that app.tasks.DispatchRunnable's kind 12 names (the
// "message handled" acknowledgement): the received intent, the messenger IPC client with its request
// ids, and the executor its listener runs on. No app code constructs that kind.
package app.messaging

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

class IntentMessage(@JvmField val intent: Intent)

/** One request to the Play services messenger: its id, what, data and flags. */
class MessageRequest(@JvmField val id: Int, @JvmField val what: Int, @JvmField val data: Bundle, @JvmField val flags: Int)

/** The messenger client; with no Play services here each request completes at once with no reply. */
class MessageStore private constructor(@JvmField val context: Context) {
    @JvmField var nextId = 0
    fun send(request: MessageRequest): Task<Any?> = Tasks.forResult(null)

    companion object {
        private var instance: MessageStore? = null
        @JvmStatic @Synchronized fun getInstance(context: Context): MessageStore =
            instance ?: MessageStore(context.applicationContext ?: context).also { instance = it }
    }
}

/** Runs a listener on the calling thread. */
object Priorities {
    @JvmField val INSTANCE: Executor = Executor { it.run() }
}

/** A reader slot of the dropped-events query (app.core.DispatchAdapter kind 4). */
class AnnotationVisitorSlot(@JvmField val kind: Int)

/** Handles a notification's intent once its task ends (app.core.DispatchAdapter kind 25). */
object NotificationHelper {
    @JvmStatic fun handleIntent(intent: Intent?) {}
}

/** A pending acknowledgement completed once its task ends (app.core.DispatchAdapter kind 26). */
class PendingResultHolder {
    @JvmField val completion = com.google.android.gms.tasks.TaskCompletionSource<Any?>()
}
