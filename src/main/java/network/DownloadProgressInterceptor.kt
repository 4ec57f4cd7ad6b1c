package network

import app.multi.DelegatingHelper
import app.upload.ProgressResponseBody
import com.alladex.app.cyrinex.classes.api.ApiRequest
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor of a download (ApiRequest requestType 2): the response body is read
 * through a ProgressResponseBody, which reports bytes read and the total to the request's
 * progress callback.
 */
class DownloadProgressInterceptor(val request: ApiRequest) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
            .body(ProgressResponseBody(response.body, DelegatingHelper(7, request)))
            .build()
    }
}
