package app.player

/**
 * Stand-in for the YouTube player library's internal holder through which its JavaScript bridge
 * reaches the player view (no app code creates one): it only holds that player.
 */
class PlayerHolder(@JvmField var player: Any? = null) {
    // The same player under the name the bridge's event dispatch reads it by.
    val playerRef: Any?
        get() = player
}
