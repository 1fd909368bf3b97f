package app.network

import app.format.AppRuntimeConfig
import jg.x_2
import kg.a_2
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
     * Built on first access to retrofit, so the client is created once per factory and only if it
     * is used.
     */
    private val retrofitLazy = lazy {
        x_2.b()
            .b(baseUrl)
            .f(createHttpClient())
            .a(a_2.f())
            .d()
    }

    val retrofit: x_2
        get() = retrofitLazy.value

    fun createHttpClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)

        // Caller interceptors are added before the logger, so logged requests already carry their
        // changes.
        interceptors?.forEach {
            httpClientBuilder.addInterceptor(it)
        }

        val logger = HttpLoggingInterceptor()
        if (AppRuntimeConfig.isDevBuild) {
            logger.level(HttpLoggingInterceptor.Level.BODY)
        } else {
            logger.level(HttpLoggingInterceptor.Level.NONE)
        }

        // Logging is always added; outside dev it runs at NONE and prints nothing.
        httpClientBuilder.addInterceptor(logger)

        return httpClientBuilder.build()
    }
}
