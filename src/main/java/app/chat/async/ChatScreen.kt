package app.chat.async

/**
 * The open mail contact lists under the names the contact and message tasks walk them by: each
 * ContactListLoader registers in instances, and its ListQueryRequest's list id is the screen's
 * mode (status).
 */
typealias ChatScreen = ContactListLoader
typealias ViewState = ListQueryRequest
