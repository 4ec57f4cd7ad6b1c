// Stand-in for the Facebook SDK's parser of restrictive data rules under its generated name, as
// app.chat.callbacks.StartupTask kind 16 calls it: each key of the JSON object becomes a rule of
// Z1.c_2's map.
package C5

import org.json.JSONObject

object v0_2 {
    @JvmStatic
    fun h(json: JSONObject) {
        val rules = Z1.c_2.a()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            rules[key] = json.get(key)
        }
    }
}
