/*
 * Adds shared query parameters, an MD5 signature and a bearer token to outgoing OkHttp requests,
 * and blocks most requests while a token refresh is running. intercept first checks
 * TokenManager.isRefreshing() against allowedPaths and answers a rejected call locally with a 403.
 * Otherwise it reads the per-request "secret" header and passes it to appendCommonParams. That
 * method resolves the service key through getServiceKey, builds and filters the parameter map and
 * signs it with signParams. processHeader then strips the "secret" header and adds the token. The
 * user id and token are read from AppCache synchronously on the calling thread.
 */
package app.interceptor

import app.format.AppRuntimeConfig
import app.log.LogUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import secret.ServiceSecrets

class CommonParamsInterceptor : Interceptor {

    companion object {
        // Paths that may still be requested while TokenManager.isRefreshing() is set
        @JvmField
        val allowedPaths = listOf(
            "o2oms/user/v2/logout",
            "o2oms/user/v2/pin_login",
            "o2oms/user/v2/login",
            "orderpin/order/b/v3/printer/print_content/query",
            "orderpin/delivery/b/v1/order/print_content/query",
            "orderpin/printer/v1/local_printer/print_task/update",
            "orderpin/printer/v1/local_printer/printer_info/upload",
            "orderpin/inventory/v1/unit_conversion/list",
            "orderpin/order/b/v4/order/processing/list",
            "o2oms/delivery/v1/order/unclosed/list",
            "orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl",
            "orderpin/dishes/b/v1/shop/menu/dishes/all",
            "orderpin/order/b/v3/sub_order/detail/",
            "orderpin/printer/v2/receipts_template/detail"
        )

        /**
         * Builds the unsigned parameter map in a fixed insertion order, which signParams follows
         * when it joins keys. "ts" is taken fresh on each call, so each request gets a new
         * signature. Empty values are kept here and dropped later by filterBlankParams in the
         * caller.
         */
        fun buildCommonParams(
            userId: String,
            country: String,
            timezone: String,
            language: String
        ): Map<String, String> {
            return mapOf(
                "di" to DeviceUtils.getUniqueDeviceId(),
                "gi" to "orderpin_guest",
                "pn" to AppUtils.getAppPackageName(),
                "vn" to AppUtils.getAppVersionName(),
                "sv" to DeviceUtils.getSDKVersionName(),
                "pf" to "android",
                "ui" to userId,
                "ts" to System.currentTimeMillis().toString(),
                "tz" to timezone,
                "cc" to country,
                "ul" to language,
                "rs" to "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getScreenHeight()}",
                "bs" to "orderpin"
            )
        }
    }

    // Looks up the secret of the given service for the current environment
    fun getServiceKey(keySecret: String): String {
        val config = AppRuntimeConfig
        // Each secret lookup is keyed first by service name, then by "dev" or "production"
        // depending on the build type.
        val env = if (config.isDevBuild) "dev" else "production"
        return when (keySecret) {
            "oms" -> {
                // For country "ID" the "oms" service uses the "oms_id" entry instead of "oms". A
                // missing service or environment entry makes the !! throw NullPointerException,
                // while names not listed below yield an empty secret.
                if (config.countryCode == "ID") {
                    ServiceSecrets.getSecretMap()["oms_id"]!![env]!!
                } else ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            }

            "merchant" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "sms" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "user" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "dishes" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "inventory" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "experience" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "config" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "delivery" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "crm" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "message" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "distribution" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "crm_marketing" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            "report_package" -> ServiceSecrets.getSecretMap()[keySecret]!![env]!!
            else -> ""
        }
    }

    fun appendCommonParams(httpUrl: okhttp3.HttpUrl, secretKey: String?): okhttp3.HttpUrl {
        // A request without a "secret" header is signed with an empty secret.
        val secret = secretKey?.let { getServiceKey(it) } ?: ""

        // runBlocking holds the OkHttp thread until the cached user id is read; a missing id gives
        // "", which filterBlankParams then drops from the map.
        val userId = runBlocking {
            AppCache.getString(Utils.getApp(), "user_id", "")
        }
        val locale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage()
        // Falls back from the applied language to the context language, and to "en" when neither
        // is available.
        val lang = locale?.language ?: "en"
        val instance = AppRuntimeConfig
        val commonParams = buildCommonParams(userId, instance.countryCode, instance.timezone, lang)
            .filterBlankParams()
        // The signature covers every param except "bs"
        val signSource = commonParams.toMutableMap()
        // "bs" is removed only from the copy, so commonParams still carries it and it is sent but
        // not signed.
        signSource.remove("bs")
        val sign = signParams(signSource, secret)
        // signature and device_model are added after signing, so neither is part of the signed
        // string.
        commonParams["signature"] = sign
        commonParams["device_model"] = "${DeviceUtils.getManufacturer()} ${DeviceUtils.getModel()}"
        commonParams["bs"] = "orderpin"
        val builder = httpUrl.newBuilder()
        Logger.log("common params ============== %s", commonParams.toString())
        for ((key, value) in commonParams) {
            builder.addQueryParameter(key, value)
        }
        return builder.build()
    }

    fun signParams(commonParams: Map<String, String>, secret: String?): String {
        // Keys are joined in the map's iteration order, which for these linked maps is insertion
        // order, and values are not URL-encoded. Example: {pf=android, cc=ID} with secret k gives
        // "pf=android&cc=ID&secret=k", whose MD5 hex digest is then uppercased.
        val queryString = commonParams.keys.toList().joinToString("&") { key ->
            "$key=${commonParams[key]}"
        }
        val signString = queryString + "&secret=${secret ?: ""}"
        return EncryptUtils.encryptMD5ToString(signString).uppercase()
    }

    fun processHeader(original: Request): Request.Builder {
        // The "secret" header only selects the signing key, and it is removed here so it does not
        // go out with the request.
        val builder = original.newBuilder()
            .removeHeader("secret")
        val token = runBlocking {
            AppCache.getString(Utils.getApp(), "user_token", "")
        }
        // With no cached token the request goes out without an Authorization header.
        if (!StringUtils.isEmpty(token))
            builder.addHeader("Authorization", "Bearer $token")
        return builder
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val url = original.url
        if (TokenManager.isRefreshing()) {
            val encodedPath = url.encodedPath
            // contains is a substring test, so an entry ending in a slash, like the sub_order
            // detail one, admits any path that continues after it.
            val isAllowed = allowedPaths.any { allowedPath ->
                encodedPath.contains(allowedPath)
            }
            if (!isAllowed) {
                LogUtils.writeLog("Exception", "DeviceToken Access Denied: $encodedPath")
                // The 403 is built locally without calling chain.proceed, so the request never
                // reaches the network and the caller sees a JSON body with code 403.
                return Response.Builder()
                    .request(original)
                    .protocol(Protocol.HTTP_1_1)
                    .code(403)
                    .message("WARN: DeviceToken Access Denied")
                    .body("{\"code\":403}".toResponseBody("application/json".toMediaType()))
                    .build()
            }
        }
        // This must be read before processHeader removes the header.
        val secretKey = original.header("secret")
        val newUrl = appendCommonParams(url, secretKey)
        val newRequest = processHeader(original).url(newUrl).build()
        return chain.proceed(newRequest)
    }
}
