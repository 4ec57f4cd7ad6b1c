// Stand-in for the int-enum helper app.holder.MultiRoleHolder's log dispatch uses: a 1-based level's ordinal.
package util

object IntHashing {
    @JvmStatic fun ordinal(level: Int): Int = (level - 1).coerceIn(0, 4)
}
