package app.urls

/**
 * The OAuth site links of the login page: site number (the icon buttons, 1 to 5) -> its key in
 * the "urls" object that api/common getOAuthLinks answers with. The keys are the numbers.
 */
object UrlKeyMap {
    @JvmField
    val names: Map<Int, String> = (1..5).associateWith { it.toString() }
}
