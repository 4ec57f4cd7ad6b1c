// Stand-ins for a Navigation navigator state and the entry record it makes under generated names
// (app.cyrinex.functions.SpacesChatsLambda kind 10).
package G0

open class l_2

open class i_2(@JvmField val owner: l_2, @JvmField val entry: E0.g_2)
