package transfer

/**
 * Takes the reader to a room from a chat row: the room id and the room name (or the answer the
 * row came from).
 */
typealias ChatModelTransfer = (Int, Any) -> Unit
