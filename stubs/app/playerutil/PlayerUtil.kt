// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: ExoPlayer's listener event, log and clamp helpers.
package app.playerutil

interface ListenerEvent { fun invoke(obj: Any?) }

object PlayerLog {
    @JvmStatic fun warn(tag: String, message: String) { android.util.Log.w(tag, message) }
}

object PlayerUtil {
    @JvmStatic fun clamp(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)
}
