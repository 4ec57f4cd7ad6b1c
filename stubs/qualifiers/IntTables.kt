// Stand-ins under invented names for what app.chats.async.DispatchLambda kinds 22-23 read: an enum's
// entries by number (IntMap's sparse table beside the values array, IntEntry.DEFAULT when neither has
// the number) and the type that a type annotation is read for (TypeHolder).
package qualifiers

open class IntEntry(@JvmField val number: Int) {
    companion object {
        @JvmField
        val DEFAULT = IntEntry(-1)
    }
}

open class IntMap(@JvmField val entries: Map<Int, IntEntry>?)

open class TypeHolder(@JvmField val type: Any?)
