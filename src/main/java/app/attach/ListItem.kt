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
}
