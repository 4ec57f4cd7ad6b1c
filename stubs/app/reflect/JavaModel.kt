// Stand-in for kotlin-reflect's Java structure model over java.lang.reflect (ReflectJavaClass, ReflectJavaMember,
// ReflectJavaAnnotation, type parameters and value parameters, ReflectClassUtil) under the names
// app.lambdas.CaseLambda's reflection cases use.
package app.reflect

import app.names.ClassId
import app.names.FqName
import app.names.Name

interface JavaAnnotation

/** A Java class and its dotted name. */
class JavaClassRef(@JvmField val klass: Class<*>) {
    @JvmField val fqName: FqName = FqName(klass.name.replace('$', '.'))
}

/** A Java type that names a classifier (a class or a type parameter). */
class JavaClassifierTypeRef(@JvmField val classifier: Any?)

class JavaValueParameter(@JvmField val type: Any?)

interface JavaTypeParameter

/** A method, field or constructor with its name and value parameters. */
class JavaMember(@JvmField val member: java.lang.reflect.Member, @JvmField val valueParameters: List<JavaValueParameter>) {
    @JvmField val name: Name = Name.identifier(member.name)
}

object ReflectClassUtil {
    // The JVM descriptor of a class: "I", "[Ljava/lang/String;", "Ljava/util/List;"
    @JvmStatic
    fun desc(klass: Class<*>): String = when {
        klass == Void.TYPE -> "V"
        klass == Integer.TYPE -> "I"
        klass == java.lang.Long.TYPE -> "J"
        klass == java.lang.Boolean.TYPE -> "Z"
        klass == java.lang.Byte.TYPE -> "B"
        klass == Character.TYPE -> "C"
        klass == java.lang.Short.TYPE -> "S"
        klass == java.lang.Float.TYPE -> "F"
        klass == java.lang.Double.TYPE -> "D"
        klass.isArray -> "[" + desc(klass.componentType!!)
        else -> "L" + klass.name.replace('.', '/') + ";"
    }

    // The class's id: its package and its name inside the package, nested classes joined with '.'
    @JvmStatic
    fun classId(klass: Class<*>): ClassId {
        val packageName = klass.`package`?.name ?: klass.name.substringBeforeLast('.', "")
        val relative = klass.name.removePrefix(if (packageName.isEmpty()) "" else "$packageName.").replace('$', '.')
        return ClassId(FqName(packageName), FqName(relative))
    }
}
