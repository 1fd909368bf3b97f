/*
 * Builds the app's HTTP stack: separate OkHttpClient instances for the main API and the Pay host,
 * with the same timeouts and interceptor chain, each back a Gson Retrofit instance that is built
 * lazily. A third client for a fixed local development host is created inside its own lazy
 * Retrofit. All three share one logging interceptor whose long messages are split before reaching
 * Logcat. cancelAllRequests stops calls on the main and Pay clients.
 */
package com.fensaren.project_common.net

import android.util.Log
import app.format.AppRuntimeConfig
import app.interceptor.CommonParamsInterceptor
import app.interceptor.DynamicUrlInterceptor
import app.log.TidInterceptor
import retrofit2.Retrofit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object HttpClients {
    /**
     * Messages longer than 3000 characters are written as consecutive 3000-character pieces; a
     * 7000-character message logs ranges 0–3000, 3000–6000 and 6000–7000, while exactly 3000
     * characters takes the single-line branch.
     */
    private val logger = HttpLoggingInterceptor.Logger { message ->
        if (message.isEmpty()) return@Logger
        // 超过 3000 字符时分段输出
        if (message.length > 3000) {
            var start = 0
            while (start < message.length) {
                val end = if (start + 3000 > message.length) {
                    message.length
                } else {
                    start + 3000
                }
                val logSegment = message.substring(start, end)
                Log.i("OkHttp", logSegment)
                start = end
            }
        } else {
            Log.i("OkHttp", message)
        }
    }
    /**
     * The same instance is added to all three clients, so a level set on it applies to every
     * client; each builder below sets it to NONE while building.
     */
    val loggingInterceptor = HttpLoggingInterceptor(logger)

    /**
     * 主API域名; the system property "api.base.url" points this and the Pay domain elsewhere (the backend
     * stand-in of a test run)
     */
    fun getApiBaseUrl(): String = System.getProperty("api.base.url",
        if (AppRuntimeConfig.isDevBuild) "https://dev-us.api.service.example/" else "https://api.us.service.example/")

    /**
     * Pay域名（dev 环境与主API同主机）
     */
    private fun getPayBaseUrl(): String = System.getProperty("api.base.url",
        if (AppRuntimeConfig.isDevBuild) "https://dev-us.api.service.example/" else "https://pay.us.service.example/")

    /**
     * Application interceptors run in the order added, so DynamicUrlInterceptor sees the request
     * first, then common params and the tid interceptor, and logging sees the request last.
     */
    private val apiClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(DynamicUrlInterceptor()) // 动态URL支持（优先处理）
        .addInterceptor(CommonParamsInterceptor()) // 公共参数拦截器
        .addInterceptor(TidInterceptor())
        .apply {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            addInterceptor(loggingInterceptor)
            // In dev builds the TLS socket factory, trust manager and hostname verifier come from
            // SslUtils; other builds keep OkHttp's defaults.
            if (AppRuntimeConfig.isDevBuild) {
                sslSocketFactory(
                    SslUtils.getSSLSocketFactory(),
                    SslUtils.getX509TrustManager()
                )
                hostnameVerifier(SslUtils.getHostnameVerifier())
            }
        }.build()

    /** Pay 域专用客户端 */
    private val payClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(DynamicUrlInterceptor())
        .addInterceptor(CommonParamsInterceptor())
        .addInterceptor(TidInterceptor())
        .apply {
            // This is a separate OkHttpClient with its own dispatcher, so cancelAllRequests must
            // cancel it as well as apiClient.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            addInterceptor(loggingInterceptor)
            if (AppRuntimeConfig.isDevBuild) {
                sslSocketFactory(
                    SslUtils.getSSLSocketFactory(),
                    SslUtils.getX509TrustManager()
                )
                hostnameVerifier(SslUtils.getHostnameVerifier())
            }
        }.build()

    /** Pay 域 Retrofit */
    val ghlPayRetrofit: Retrofit by lazy {
        // The base URL is read once, on the first access of ghlPayRetrofit, so the "api.base.url"
        // property must be set before then; retrofit below follows the same rule.
        Retrofit.Builder()
            .baseUrl(getPayBaseUrl())
            .client(payClient)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
    }

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(getApiBaseUrl())
            .client(apiClient)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
    }

    /** 本地开发机 Retrofit */
    private val localRetrofit by lazy {
        // This client has a 120-second read timeout and only the common-params and logging
        // interceptors, without dynamic URLs, tid or the dev TLS settings.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(CommonParamsInterceptor())
            .apply {
                loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
                addInterceptor(loggingInterceptor)
            }
            .build()
        Retrofit.Builder()
            .baseUrl("http://10.1.150.112:8080/")
            .client(client)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
    }

    /** 取消所有正在进行的请求 */
    fun cancelAllRequests() {
        // Calls made through localRetrofit's client are not cancelled here; cancelled calls fail
        // with an IOException, so apiErrorHandler turns them into error responses.
        apiClient.dispatcher.cancelAll()
        payClient.dispatcher.cancelAll()
    }
}
