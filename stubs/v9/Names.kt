// Stand-ins for kotlin-reflect's names under generated names: c_2 a package's fully qualified name, b_2 a
// class id (g() its outer class id, h() its package name, j() its short name), as
// app.cyrinex.functions.SpacesChatsLambda kinds 11-13 read them.
package v9

open class c_2(@JvmField val name: String)

open class b_2(@JvmField val packageName: c_2, @JvmField val relativeName: String) {
    open fun g(): b_2? {
        val dot = relativeName.lastIndexOf('.')
        return if (dot < 0) null else b_2(packageName, relativeName.substring(0, dot))
    }

    open fun h(): c_2 = packageName

    open fun j(): String = relativeName.substringAfterLast('.')
}
