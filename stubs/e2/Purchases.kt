// Stand-ins for the Facebook SDK's in-app purchase logging under its generated names, which only that
// SDK's own code path reaches (app.chat.callbacks.StartupTask kinds 17-20): c_2 the logger (g the
// billing service, a logs purchases), h_2 the billing helper, d_2 the purchase tracker. Billing is not
// rebuilt: no billing service is bound, so every lookup answers no purchases (unpaid).
package e2

import android.content.Context
import java.lang.reflect.Method

object c_2 {
    @JvmField var g: Any? = null

    // Logs the purchases (or subscriptions) found; with none, nothing is logged
    @JvmStatic
    fun a(context: Context, purchases: ArrayList<String>?, subscriptions: Boolean) {}
}

object h_2 {
    @JvmField val a = BillingHelper()

    // The purchases the billing service holds: none
    @JvmStatic
    fun f(context: Context, service: Any?): ArrayList<String> = ArrayList()

    class BillingHelper {
        // The billing service's interface class: not present here
        fun b(context: Context, className: String): Class<*>? = null

        fun c(methodName: String, serviceClass: Class<*>): Method? = null

        fun a(purchases: ArrayList<String>): ArrayList<String> = ArrayList(purchases)

        // The purchase history: none
        fun d(context: Context, service: Any?): ArrayList<String> = ArrayList()

        // The purchases of one type ("inapp", "subs"): none
        fun e(context: Context, service: Any?, type: String): ArrayList<String> = ArrayList()
    }
}

object d_2 {
    @JvmField val a = Tracker()

    class Tracker {
        // Starts tracking purchases; with no billing service there is nothing to track
        fun d() {}
    }
}
