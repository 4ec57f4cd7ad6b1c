package app.state

/**
 * The argument a list loader pages by (a list and query, a contact and its list, a room, a
 * filter): BaseSyncController keeps it as ipSource and each loader casts it to its own kind.
 */
abstract class ContactsState
