package pairs

/**
 * A key and its value: Kotlin's Pair, under the name the callers use (bundle arguments, map
 * entries, a playlist position).
 */
typealias KeyValuePair<A, B> = Pair<A, B>
