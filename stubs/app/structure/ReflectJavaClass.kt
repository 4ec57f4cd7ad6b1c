// Stand-in for kotlin-reflect's ReflectJavaClass: a java.lang.Class seen as a Java class model.
package app.structure

import app.names.FqName

class ReflectJavaClass(@JvmField val klass: Class<*>) {
    // The class's dotted name, nested classes joined with '.'
    fun fqName(): FqName = FqName(klass.name.replace('$', '.'))
}
