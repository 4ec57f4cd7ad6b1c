/*
 * One spinner choice: a duration sent as Ban_time, plus its reason.
 */
package app.chat.ui

class BanEntry(
    val banTime: Int,
    val reason: String
)
