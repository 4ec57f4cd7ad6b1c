package app.process

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import handlers.FastScroller

/**
 * The activity's binding to the long-poll service (GCMService): once bound, the service starts
 * polling for live updates; unbinding in onStop leaves the service to end itself. kind picks the
 * owner's role (1: an activity of the app).
 */
class ServiceBinding(val kind: Int, val owner: Any?) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The service's binder holds it weakly; a service already gone is skipped.
        val binder = service as? FastScroller ?: return
        binder.service.get()?.startPolling()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
