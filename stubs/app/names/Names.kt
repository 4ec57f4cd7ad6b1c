// Stand-in for kotlin-reflect's Name and ClassId (kotlin.reflect.jvm.internal.impl.name) under the names that
// app.multi.DelegatingHelper's and app.lambdas.CaseLambda's reflection kinds use; only the members they call.
package app.names

/** A simple (one-segment) name; special names such as "<init>" keep their brackets. */
class Name private constructor(private val text: String) {
    fun asString(): String = text
    override fun toString() = text
    override fun equals(other: Any?) = other is Name && other.text == text
    override fun hashCode() = text.hashCode()

    companion object {
        @JvmStatic fun identifier(name: String): Name = Name(name)
        @JvmStatic fun special(name: String): Name = Name(name)
    }
}

/** The name of a class: its package and its dotted name inside that package. */
class ClassId(@JvmField val packageFqName: FqName, @JvmField val relativeClassName: FqName) {
    fun asSingleFqName(): FqName =
        if (packageFqName.isRoot()) relativeClassName else FqName("$packageFqName.$relativeClassName")
    override fun toString() = asSingleFqName().toString()
    override fun equals(other: Any?) = other is ClassId && other.toString() == toString()
    override fun hashCode() = toString().hashCode()

    companion object {
        @JvmStatic fun topLevel(fqName: FqName): ClassId = ClassId(fqName.parent(), FqName(fqName.shortName()))
    }
}

typealias SimpleName = Name

object SpecialNameConstants {
    @JvmField val CONSTRUCTOR: Name = Name.special("<init>")
}
