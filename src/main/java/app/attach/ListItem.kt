package app.attach

/**
 * One entry of an actions menu (a model's item actions, a row's menu button): a label with an
 * icon and a tint, and the Runnable that a tap on it runs.
 */
class ListItem {
    @JvmField
    var id: Int = 0

    @JvmField
    var text: String? = null

    /** The entry's icon, a drawable resource id. */
    @JvmField
    var priority: Int = 0

    /** The icon's tint, a color resource id. */
    @JvmField
    var flags: Int = 0

    @JvmField
    var action: Runnable? = null

    /** The label, under the name some models set it by. */
    var title: String?
        get() = text
        set(value) {
            text = value
        }

    /** The icon (priority), under the name some models set it by. */
    var icon: Int
        get() = priority
        set(value) {
            priority = value
        }

    /** The tint (flags), under the name some models set it by. */
    var color: Int
        get() = flags
        set(value) {
            flags = value
        }

    /** The tap's body as a function; it is kept as the action that the menu runs. */
    var onClick: (() -> Unit)?
        get() = action?.let { a -> { a.run() } }
        set(value) {
            action = value?.let { Runnable(it) }
        }
}
