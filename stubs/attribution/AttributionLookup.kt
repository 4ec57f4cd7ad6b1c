// Stand-in for the Facebook SDK's attribution id lookup, which only that SDK's install ping reaches
// (app.attach.UrlOrInstallPingTask, type 1, which no app code constructs). Ad services are not rebuilt:
// there is no advertising id, so the ids found are empty.
package attribution

import android.content.Context

/** The attribution and advertising ids of this device, null where none is known. */
class AttributionIds(@JvmField val attributionId: String?, @JvmField val advertiserId: String?)

object AttributionLookup {
    @JvmStatic
    fun fetch(context: Context): AttributionIds = AttributionIds(null, null)
}
