// Stand-in for Firebase's event publisher (com.google.firebase.events.Publisher) as DrmSession's
// auto-init case publishes to it.
package app.control

import app.supply.Supplier

interface TaskController {
    val defaultTarget: Any?
    fun publish(target: Any?, supplier: Supplier)
}
