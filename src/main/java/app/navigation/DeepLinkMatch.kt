/*
 * Ranks candidate deep link matches so that the greater one under compareTo is the better match.
 * Criteria apply in order, and each decides only when all earlier ones tie: exact match, matching
 * segment count, presence and then size of args, mime type match, and finally mime type score.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavDestination

class DeepLinkMatch(
    val destination: NavDestination,
    val args: Bundle?,
    val isExactMatch: Boolean,
    val matchingSegments: Int,
    val hasMatchingMimeType: Boolean,
    val mimeTypeScore: Int
) : Comparable<DeepLinkMatch> {
    override fun compareTo(other: DeepLinkMatch): Int {
        return compareMatches(other)
    }
    fun compareMatches(other: DeepLinkMatch): Int {
        if (isExactMatch && !other.isExactMatch) {
            return 1
        } else if (!isExactMatch && other.isExactMatch) {
            return -1
        }
        val segmentDifference = this.matchingSegments - other.matchingSegments
        if (segmentDifference > 0) {
            return 1
        } else if (segmentDifference < 0) {
            return -1
        }

        if (args != null && other.args == null) {
            return 1
        } else if (args == null && other.args != null) {
            return -1
        } else if (args != null) {
            // This is reached only when both args are non-null, so the !! holds; for example, 3
            // args against 1 returns 1.
            val sizeDifference = args.size() - other.args!!.size()
            if (sizeDifference > 0) {
                return 1
            } else if (sizeDifference < 0) {
                return -1
            }
        }

        if (hasMatchingMimeType && !other.hasMatchingMimeType) {
            return 1
        } else if (!hasMatchingMimeType && other.hasMatchingMimeType) {
            return -1
        }

        // Unlike the earlier steps, this returns the raw difference; for example, scores 5 and 2
        // give 3, not 1.
        return (mimeTypeScore - other.mimeTypeScore)
    }
}
