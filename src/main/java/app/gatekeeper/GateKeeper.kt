/*
 * Holds a named boolean flag that is compared by value: equality and hashing both use the name and
 * the value.
 */
package app.gatekeeper

public class GateKeeper(

    public val name: String,

    public val value: Boolean,

    ) {
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is GateKeeper) return false

        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: a value of true adds 1 to the name's hash times 31.
        return name.hashCode() * 31 + (if (value) 1 else 0)
    }

    override fun toString(): String =
        "GateKeeper(name=$name, value=$value)"

}
