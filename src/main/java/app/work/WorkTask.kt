/*
 * A Callable with two jobs chosen by type. Type 0 publishes an immutable snapshot of a
 * DrmSession's marked key map to the session's store, then returns null. Any other type hands out
 * the next alarm-manager id kept in the WorkDatabase preferences and returns the id it read.
 */
package app.work

import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference
import app.drm.DrmSession
import generator.DataHolder
import glue.StoreRef
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable

class WorkTask(val type: Int, val target: Any?) :
    Callable<Any?> {
    override fun call(): Any? {
        when (type) {
            0 -> {
                val dSession = target as DrmSession?
                dSession!!.pendingWrite.set(null)
                var cache: Map<String?, Any?>? = null
                // The mark check, the copy and the unmark all happen under the session lock, and
                // the key holder is also locked while copying. The mark is cleared only after the
                // snapshot exists.
                synchronized(dSession) {
                    val keysRef = dSession.keysRef
                    if (keysRef.isMarked) {
                        val current = keysRef.reference
                        synchronized(
                            current
                        ) {
                            cache = Collections.unmodifiableMap(
                                HashMap(
                                    current.keyValues
                                )
                            )
                        }
                        // Clear the mark once the snapshot has been taken
                        keysRef.set(keysRef.reference, false)
                    }
                }

                // Publishing happens outside the locks. A null cache means the ref was not marked,
                // and nothing is written.
                if (cache != null) {
                    val ref: StoreRef = dSession.storeRef
                    val jsonField = ref.store as JsonField
                    val string = ref.key as String
                    jsonField.publish(string, cache, dSession.flag)
                }
                return null
            }
            else -> {
                val data = target as DataHolder?
                val databaseForService: WorkDatabase =
                    data!!.workDatabase
                val longValue: Long? =
                    databaseForService.preferenceDao().getLongValue("next_alarm_manager_id")
                // A missing preference counts as 0. A stored 41 returns 41 and stores 42; a stored
                // Int.MAX_VALUE returns it and stores 0.
                val intValue = if (longValue == null) 0 else longValue.toInt()
                // Wraps around to 0 after Int.MAX_VALUE
                val nextValue = if (intValue != Int.MAX_VALUE) intValue + 1 else 0
                databaseForService.preferenceDao().insertPreference(
                    Preference(
                        "next_alarm_manager_id",
                        nextValue.toLong()
                    )
                )
                return Integer.valueOf(intValue)
            }
        }
    }

}
