/*
 * Builds a Retrofit instance for one base URL on first read of `retrofit` and reuses it afterward.
 * Its OkHttp client disables redirects, sets 60/120/60 second connect/write/read timeouts, adds
 * the caller's interceptors in list order, and ends with a logging interceptor. Each direct call
 * to `createHttpClient` builds a new client.
 */
package app.network

import app.format.AppRuntimeConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * 根据baseUrl和拦截器创建Retrofit客户端
 * @param baseUrl baseUrl
 * @param interceptors 拦截器
 */
class ApiClientFactory(val baseUrl: String, private val interceptors: List<Interceptor>?) {

    /**
     * Kotlin's default `lazy` is synchronized, so concurrent first reads still build a single
     * Retrofit.
     */
    private val retrofitLazy = lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val retrofit: Retrofit
        get() = retrofitLazy.value

    fun createHttpClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)

        // A null list adds nothing, and list order is kept.
        interceptors?.forEach {
            httpClientBuilder.addInterceptor(it)
        }

        // The logger is added after the caller's interceptors, so it sees requests as they changed
        // them.
        val logger = HttpLoggingInterceptor()
        if (AppRuntimeConfig.isDevBuild) {
            logger.level = HttpLoggingInterceptor.Level.BODY
        } else {
            logger.level = HttpLoggingInterceptor.Level.NONE
        }

        httpClientBuilder.addInterceptor(logger)

        return httpClientBuilder.build()
    }
}
