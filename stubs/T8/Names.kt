// Stand-ins for kotlin-reflect's built-in names under generated names: k a built-in class's name, i_2 a
// primitive type whose u() is its name (app.cyrinex.functions.SpacesChatsLambda kinds 0 and default).
package T8

open class k(@JvmField val name: String)

open class i_2(@JvmField val typeName: String) {
    open fun u(): Any? = typeName
}
