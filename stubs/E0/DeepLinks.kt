// Stand-ins for Navigation's NavDeepLink parts under generated names (app.cyrinex.functions.SpacesChatsLambda
// kinds 6 and 10): v_2 a deep link (d its path argument names, h its query parameters by name, k_2 its
// fragment argument names), s_2 one query parameter (b its argument names).
package E0

open class s_2(@JvmField val b: List<String>)

open class v_2(
    @JvmField val d: List<String>,
    @JvmField val h: Lazy<Map<String, s_2>>,
    @JvmField val k_2: Lazy<List<String>>
)
