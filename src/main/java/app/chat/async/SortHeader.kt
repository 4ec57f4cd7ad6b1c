/*
 * Holds a sort header's count, sort, group and title. Equality and hashCode use all four fields,
 * so headers with the same values match as keys in sets and maps.
 */
package app.chat.async

class SortHeader(
    val count: Int,
    val sort: Int,
    val group: Int,
    val title: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SortHeader) {
            return false
        }
        return title == other.title &&
            count == other.count &&
            sort == other.sort &&
            group == other.group
    }

    override fun hashCode(): Int {
        // Folds the fields with a multiplier of 31: title first, then count, sort and group.
        var result = title.hashCode()
        result = result * 31 + count.hashCode()
        result = result * 31 + sort.hashCode()
        result = result * 31 + group.hashCode()
        return result
    }

    override fun toString(): String =
        "Sort(title=$title, count=$count, sort=$sort, group=$group)"
}
