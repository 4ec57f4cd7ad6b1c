package app.contacts

/**
 * The mail list tabs whose counts api/mail getSectionsCounters answers: each list type (0 main,
 * 1 favourites, 3 archive, 2 spam, 4 trash) with the key of its count, the type as text.
 */
object ContactTabs {
    @JvmField
    val counterKeys: Map<Int, String> = listOf(0, 1, 3, 2, 4).associateWith { it.toString() }
}
