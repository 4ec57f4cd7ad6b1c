package handlers

import android.os.Binder
import com.alladex.app.cyrinex.services.GCMService
import java.lang.ref.WeakReference

/**
 * The long-poll service's binder: a bound screen reaches the service through it (to start
 * polling) without keeping the service alive.
 */
class FastScroller(@JvmField val service: WeakReference<GCMService>) : Binder()
