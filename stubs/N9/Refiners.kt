// Stand-in for kotlin-reflect's KotlinTypeRefiner under a generated name
// (app.cyrinex.functions.SpacesChatsLambda kind 17).
package N9

open class f_2
