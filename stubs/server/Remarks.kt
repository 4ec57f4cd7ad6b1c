// Stand-in for the site's remarks (part of the stand-in server, see Site.kt): a moderator's remark on a
// user, with its reason, comment and the remarked text, its time (the days it stays active from its
// making) and the site's deleting it KEEP_DAYS after that; the remark as the app's RemarkInfoModel reads
// it, and the addresses of its page, its time changes and its deletion, built from the site's host.
package standin

import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class Remark(@JvmField val id: Int, @JvmField val user: Site.User, @JvmField val moder: Site.User, @JvmField val reason: String,
             @JvmField val comment: String, @JvmField val data: String, @JvmField var days: Int) {
    @JvmField val made = System.currentTimeMillis()

    // When the remark stops being active, and when the site deletes it.
    val ends: Long
        get() = made + days * Remarks.DAY
    val deletes: Long
        get() = ends + Remarks.KEEP_DAYS * Remarks.DAY
}

object Remarks {
    const val DAY = 86_400_000L
    const val KEEP_DAYS = 30
    val TIMES = listOf(1, 7, 30) // the times (days) a moderator may give a remark

    fun page(r: Remark, host: String) = "https://$host/remarks/?Remark=${r.id}"

    // The remark as [viewer] sees it (RemarkInfoModel's fields); a moderator gets the links that change
    // its time to each other time and the link that deletes it.
    fun info(r: Remark, viewer: Site.User, host: String): JSONObject {
        val now = System.currentTimeMillis()
        val json = JSONObject().put("remarkId", r.id).put("user", author(r.user, host)).put("moder", author(r.moder, host))
            .put("reason", r.reason).put("comment", r.comment).put("data", r.data).put("remarkType", "chat")
            .put("remarkCTime", SimpleDateFormat("dd.MM.yyyy HH:mm").format(Date(r.made))).put("remarkTime", days(r.days))
            .put("active", if (now < r.ends) 1 else 0).put("adult", 0)
            .put("deleteTimeLeft", days(((r.deletes - now + DAY - 1) / DAY).toInt()))
            .put("editTimeLinks", JSONArray(if (!viewer.moder) listOf() else TIMES.filter { it != r.days }.map { JSONObject()
                .put("url", "https://$host/remarks/changeTime/?user=${r.user.name}&Remark=${r.id}&Time=$it").put("text", days(it)) }))
        if (viewer.moder) json.put("deleteLink", JSONObject().put("url", "https://$host/remarks/delete/?Remark=${r.id}").put("text", "Delete"))
        return json
    }

    fun days(n: Int) = if (n == 1) "1 day" else "$n days"

    // A user as the app's AuthorUserModel reads one: the name and the user's site page.
    private fun author(user: Site.User, host: String) = JSONObject().put("id", user.id)
        .put("siteLink", JSONObject().put("user_name", user.name).put("mysite_link", "https://$host/mysite/?name=${user.name}"))
}
