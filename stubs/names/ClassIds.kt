// Stand-ins for kotlin-reflect's FqName and ClassId under the names package
// (app.chats.async.DispatchLambda kinds 20-21): dotted names and class ids (package, relative name, local).
package names

class FqName(private val text: String) {
    fun isRoot(): Boolean = text.isEmpty()

    fun asString(): String = text

    /**
     * A root name gives itself here, unlike kotlin-reflect, whose FqName.parent() throws
     * IllegalStateException on the root.
     */
    fun parent(): FqName = FqName(text.substringBeforeLast('.', ""))

    fun child(name: Name): FqName = FqName(if (isRoot()) name.toString() else "$text.$name")

    override fun equals(other: Any?): Boolean = other is FqName && other.text == text

    override fun hashCode(): Int = text.hashCode()

    override fun toString(): String = text
}

class ClassId(
    private val packageName: FqName,
    @JvmField val relativeFqName: FqName,
    @JvmField val isLocal: Boolean = false
) {
    constructor(packageName: FqName, name: Name) : this(packageName, FqName(name.toString()), false)

    fun packageFqName(): FqName = packageName

    fun relativeClassName(): FqName = relativeFqName

    fun nested(name: Name): ClassId = ClassId(packageName, relativeFqName.child(name), isLocal)

    override fun equals(other: Any?): Boolean =
        other is ClassId && other.packageName == packageName && other.relativeFqName == relativeFqName && other.isLocal == isLocal

    override fun hashCode(): Int = packageName.hashCode() * 31 + relativeFqName.hashCode()
}
