/*
 * Redirects a request that carries a "url_key" header to another host by replacing the API base
 * URL inside its full URL string. intercept asks resolveDynamicUrl for a new URL. Only when one is
 * returned does it remove the header and swap the URL; otherwise the request proceeds unchanged.
 */
package app.interceptor

import app.format.AppRuntimeConfig
import com.fensaren.project_common.net.HttpClients
import com.fensaren.project_common.net.UrlManager
import logging.Logger
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class DynamicUrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val urlKey = request.header("url_key")
        if (urlKey != null) {
            val dynamicUrl = resolveDynamicUrl(urlKey, request)
            // A null result leaves the url_key header in place on the outgoing request.
            if (dynamicUrl != null) {
                val newRequest = request.newBuilder()
                    .removeHeader("url_key")
                    .url(dynamicUrl)
                    .build()
                request = newRequest
            }
        }
        Logger.log("dynamic-interceptor, %s", "headers ========= ${request.headers}")
        return chain.proceed(request)
    }

    fun resolveDynamicUrl(
        urlKey: String,
        request: Request
    ): HttpUrl? {
        Logger.log("dynamic interceptor =============== %s", urlKey)
        val requestPath = request.url.toString()
        return if (AppRuntimeConfig.isDevBuild) {
            // In dev builds a URL containing "yapi" just loses the base URL prefix. The remainder
            // must itself parse as a full http or https URL, or toHttpUrlOrNull returns null.
            if (requestPath.contains("yapi")) {
                val path = requestPath.replace(HttpClients.getApiBaseUrl(), "")
                path.toHttpUrlOrNull()
            } else {
                requestPath.replace(HttpClients.getApiBaseUrl(), UrlManager.getDomainUrl(urlKey))
                    .toHttpUrlOrNull()
            }
        } else {
            requestPath.replace(HttpClients.getApiBaseUrl(), UrlManager.getDomainUrl(urlKey))
                .toHttpUrlOrNull()
        }
    }
}
