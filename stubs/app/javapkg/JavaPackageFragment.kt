// Stand-in for kotlin-reflect's LazyJavaPackageFragment: the member scope of a Java package, which finds a
// class descriptor for a reflected class.
package app.javapkg

import app.descriptors.ClassDescriptor
import app.names.Name
import app.structure.ReflectJavaClass

interface JavaPackageScope {
    fun findClassByJavaClass(name: Name, javaClass: ReflectJavaClass): ClassDescriptor?
}

class JavaMemberHolder(@JvmField val javaScope: JavaPackageScope)

class JavaPackageFragment(@JvmField val memberHolder: JavaMemberHolder)
