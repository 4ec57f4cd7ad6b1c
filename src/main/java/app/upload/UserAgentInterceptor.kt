/*
 * Stamps each request passing through an OkHttp chain with the User-Agent string held by the
 * SpacesChatsApp singleton, and the constructor's mode only decides how a null value is handled.
 */
package app.upload

import com.alladex.app.cyrinex.SpacesChatsApp
import okhttp3.Interceptor
import okhttp3.Response

public class UserAgentInterceptor : Interceptor {

    private val mode: Int

    public constructor(mode: Int) {
        this.mode = mode
    }

    // Sets the app's User-Agent header on the outgoing request
    override fun intercept(chain: Interceptor.Chain): Response {
        when (mode) {
        0 -> {
            val builder = chain.request().newBuilder()
            builder.header("User-Agent", SpacesChatsApp.instance!!.userAgent!!)
            return chain.proceed(builder.build())
        }
        1 -> {
            val builder = chain.request().newBuilder()
            builder.header("User-Agent", SpacesChatsApp.instance!!.userAgent!!)
            return chain.proceed(builder.build())
        }
        else -> {
            val builder = chain.request().newBuilder()
            // header() replaces any existing User-Agent, and here a null userAgent becomes an
            // empty value, whereas modes 0 and 1 assert it non-null.
            builder.header("User-Agent", SpacesChatsApp.instance!!.userAgent ?: "")
            return chain.proceed(builder.build())
        }
        }
    }
}
