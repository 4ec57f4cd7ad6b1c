// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: the transport store's dropped-event metrics reader, run over a cursor.
package app.collect

import android.database.Cursor
import app.messaging.AnnotationVisitorSlot
import app.metrics.MetricsReport

class MetricsCollector(@JvmField val store: Any?, @JvmField val counts: HashMap<Any?, Any?>, @JvmField val slot: AnnotationVisitorSlot, @JvmField val kind: Int) : (Cursor) -> Any? {
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) counts[cursor.getString(0)] = cursor.getLong(2)
        return MetricsReport(counts)
    }
}
