/*
 * Loads a remote configuration map in the background and merges it into a shared in-memory map.
 * Each successful response is also written to a cache file, and that file is the fallback when a
 * request fails and nothing is loaded yet. initConfig calls requestConfig. On success it merges
 * the data and sets status to "success". On failure it may fall back to readCache, then calls
 * itself again, so failures keep retrying. appConfig builds a typed view of the "app_config"
 * entry.
 */
package app.config

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.fensaren.project_common.model.AppConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import upgrade.api.UpgradeApi

object MobConfig {

    val status = MutableStateFlow("")
    var ready = true
    val configData = mutableMapOf<String, Any>()
    val cacheFilePath = Utils.getApp().filesDir.toString() + "/app_config.txt"

    val configApi = HttpClients.retrofit.create(UpgradeApi::class.java)

    val appConfig: AppConfigModel?
        get() {
            val config = configData["app_config"]
            // Gson parses nested JSON objects into LinkedTreeMap here, so any other shape gives
            // null; each listed field must hold a string.
            if (config == null || config !is LinkedTreeMap<*, *>) return null
            return AppConfigModel(
                countryCode = config["country_code"] as String,
                currency = config["currency"] as String,
                defaultLanguageCode = config["default_language_code"] as String,
                locate = config["locate"] as String,
                telephoneCode = config["telephoneCode"] as String
            )
        }

    fun initConfig() {
        GlobalScope.launch {
            // Only the first launch runs at once; every later call, which comes only from the
            // failure path, waits 60000 ms, so failed requests retry once a minute.
            if (ready) {
                ready = false
            } else {
                kotlinx.coroutines.delay(60000)
                ready = false
            }
            requestConfig({
                it.data?.let { configData.putAll(it) }
                status.value = "success"
            }) onError@{
                // When earlier data is already loaded, the cache is skipped and only a retry is
                // scheduled.
                if (configData.isNotEmpty()) {
                    initConfig()
                    return@onError
                }
                val cache = withContext(Dispatchers.IO) {
                    // A read or parse exception becomes null, handled like a missing or empty
                    // file.
                    runCatching { readCache() }.getOrNull()
                }
                if (cache == null) {
                    status.value = "failure"
                } else {
                    cache.data?.let { configData.putAll(it) }
                    status.value = "success"
                }
                initConfig()
            }
        }
    }

    suspend fun readCache(): BaseModel<Map<String, Any>>? {
        val cf = withContext(Dispatchers.IO) { FileIOUtils.readFile2String(cacheFilePath) }
        val type = object : TypeToken<BaseModel<Map<String, Any>>>() {}.type
        return if (cf == null || cf.isEmpty()) null else GsonUtils.fromJson(cf, type)
    }

    suspend fun requestConfig(
        onSuccess: (BaseModel<Map<String, Any>>) -> Unit,
        onError: suspend () -> Unit
    ) {
        try {
            val response = configApi.getGlobalVersion(mapOf("clientAppId" to Utils.getApp().packageName))
            // Only code 0 counts as success; any other code or thrown exception goes to onError.
            if (response.code == 0) {
                onSuccess.invoke(response)
                saveCache(response)
            } else onError.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
            onError.invoke()
        }
    }

    suspend fun saveCache(result: BaseModel<Map<String, Any>>?) {
        withContext(Dispatchers.IO) {
            // The whole response wrapper is stored, so readCache can parse it back as the same
            // BaseModel type.
            FileIOUtils.writeFileFromString(cacheFilePath, GsonUtils.toJson(result))
        }
    }
}
