// Stand-ins for kotlin-reflect's descriptor references and enum entry factory under invented names
// (app.chats.async.DispatchLambda kinds 8, 19, 20): createEnumEntry makes the descriptor of one enum entry.
package descriptors

interface DescriptorRef {
    val name: Any?
}

/** One enum entry of an enum class: its owner, name, the enum's member names, annotations and source. */
class EnumEntry(
    @JvmField val storage: Any?, @JvmField val owner: Any?, @JvmField val name: Any?,
    @JvmField val memberNames: Any?, @JvmField val annotations: Any?, @JvmField val source: Any?
)

object ResolverUtils {
    @JvmStatic
    fun createEnumEntry(storage: Any?, owner: Any?, name: Any?, memberNames: Any?, annotations: Any?, source: Any?): Any =
        EnumEntry(storage, owner, name, memberNames, annotations, source)
}
