package flags

/**
 * Named flags the app keeps while it runs (such as "LEAVE_TALK:<talk id>" while the user is
 * leaving a talk): a flag is set when its entry holds true. One shared store, made on first use.
 */
class FlagStore(@JvmField val kind: Int) {
    @JvmField
    var entries: HashMap<String, Any?> = HashMap()

    fun isFlagSet(name: String): Boolean = entries[name] == true

    companion object {
        @JvmField
        var instance: FlagStore? = null

        /** Sets the flag [name] in the shared store, made here when nothing has made it yet. */
        @JvmStatic
        fun set(name: String) {
            if (instance == null) instance = FlagStore(8)
            instance!!.entries[name] = true
        }
    }
}
