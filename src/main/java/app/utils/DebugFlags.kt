package app.utils

/** Whether this is a debug build; release builds leave it off. */
object DebugFlags {
    @JvmField
    var enabled = false
}
