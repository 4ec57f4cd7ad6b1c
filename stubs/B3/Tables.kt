// Stand-in for kotlin-reflect's type table under a generated name (app.cyrinex.functions.SpacesChatsLambda
// kind 12).
package B3

open class j(@JvmField val table: Any?)
