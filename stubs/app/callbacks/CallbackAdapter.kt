// Stand-in for a Play services Task listener (library internal) that app.tasks.DispatchRunnable's
// kind 12 attaches: kind 3 counts the latch down once the task completes.
package app.callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch

class CallbackAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        if (kind == 3) (target as CountDownLatch).countDown()
    }
}
