package app.upload

import com.alladex.app.cyrinex.SpacesChatsApp
import na.E_2
import na.v_2
import sa.e_2

public class UserAgentInterceptor : v_2 {

    private val mode: Int

    public constructor(mode: Int) {
        this.mode = mode
    }

    // Sets the app's User-Agent header on the outgoing request
    override fun a(chain: e_2): E_2 {
        // Modes 0 and 1 behave identically.
        when (mode) {
        0 -> {
            val builder = chain.e.Q()
            (builder.u as okhttp3.Headers.Builder).set("User-Agent", SpacesChatsApp.instance!!.userAgent!!)
            return chain.b(builder.d())
        }
        1 -> {
            val builder = chain.e.Q()
            (builder.u as okhttp3.Headers.Builder).set("User-Agent", SpacesChatsApp.instance!!.userAgent!!)
            return chain.b(builder.d())
        }
        else -> {
            // A null userAgent sends an empty header here, where modes 0 and 1 throw.
            val builder = chain.e.Q()
            (builder.u as okhttp3.Headers.Builder).set("User-Agent", SpacesChatsApp.instance!!.userAgent ?: "")
            return chain.b(builder.d())
        }
        }
    }
}
