/*
 * Pairs a nullable string id with an integer state, treating two instances as equal when both
 * fields match and printing the state through IndexMessages.stateName.
 */
package app.core2

import android.annotation.SuppressLint
import hashing.IntHashing
import util.IndexMessages

class IdAndState {

    @JvmField
    var id: String? = null

    @JvmField
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false

        val that = other

        return id == that.id && state == that.state
    }

    /**
     * Multiplies the id's hash by 31 before adding the hashed state, so equal objects share a hash
     * as equals requires.
     */
    override fun hashCode(): Int = id!!.hashCode() * 31 + IntHashing.hash(state)

    @SuppressLint("DefaultLocale")
    override fun toString(): String = String.format(
        "IdAndState(id=%s, state=%s)",
        id,
        IndexMessages.stateName(state)
    )
}
