/*
 * Turns a LogBean into a JSON upload body and posts it over HTTP. sendLogAsync launches sendLog on
 * a shared scope. sendLog builds a payload from one log entry plus device tags. post2 serializes
 * that payload with Gson and runs a blocking OkHttp call on the IO dispatcher. buildPayload is
 * also called without sending, so local writes reuse the same map shape.
 */
package app.logging

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class LogReporter {
	companion object {
		/**
		 * Shared by every async send, and nothing here cancels it, so sends outlive their callers.
		 */
		val scope = CoroutineScope(kotlinx.coroutines.Dispatchers.Default)

		/**
		 * Read on every call from the package name, so dev builds post to the test store; the system
		 * property "api.base.url" points the upload at the backend stand-in.
		 */
		val url: String
			get() = if (LogStore.isDevEnv())
				System.getProperty("api.base.url", "https://demoapp-test.log.example/") + "logstores/demoapp-test-store/track"
			else
				System.getProperty("api.base.url", "https://demoapp-online.log.example/") + "logstores/http-log-report/track"

		/**
		 * Recomputed on each call, so ts is the build time in epoch milliseconds, unlike the
		 * entry's time field, which is taken from bean.date.
		 */
		fun buildTags(bean: LogBean): Map<String, Any> {
			return mutableMapOf(
				"di" to DeviceUtils.getUniqueDeviceId(),
				"gi" to "demoapp_guest",
				"pn" to AppUtils.getAppPackageName(),
				"vn" to AppUtils.getAppVersionName(),
				"sv" to DeviceUtils.getSDKVersionName(),
				"pf" to "android",
				"ui" to bean.userId,
				"ts" to System.currentTimeMillis().toString(),
				"tz" to java.util.TimeZone.getDefault().id,
				"cc" to bean.countryCode,
				"xi" to (bean.xid ?: ""),
				"ul" to LanguageUtils.getSystemLanguage().language,
				"rs" to "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getScreenHeight()}"
			)
		}

		/**
		 * A null date or xid becomes an empty string because the map only holds non-null values.
		 */
		fun buildLogEntry(logType: String, bean: LogBean): MutableMap<String, Any> {
			val logData = mutableMapOf<String, Any>(
				"log_id" to bean.id,
				"log_type" to logType,
				"action " to bean.actionName,
				"time" to (bean.date ?: ""),
				"user_id " to bean.userId,
				"shop_id" to bean.shopId,
				"store_code" to bean.store,
				"xid" to (bean.xid ?: "")
			)
			// A null data adds no data key at all.
			bean.data?.let { logData["data"] = it }
			return logData
		}

		/**
		 * Each payload carries exactly one entry; the topic is the log type plus _log, so event
		 * gives event_log.
		 */
		fun buildPayload(logType: String, bean: LogBean): Map<String, Any> {
			return mapOf(
				"__topic__" to "${logType}_log",
				"__source__" to "android+${AppUtils.getAppPackageName()}",
				"__logs__" to listOf(buildLogEntry(logType, bean)),
				"__tags__" to buildTags(bean)
			)
		}

		// Posts the payload as JSON; failures are ignored
		suspend fun post2(params: Map<String, Any>) {
			val json = GsonUtils.toJson(params)
			val body: RequestBody = json.toRequestBody(
				"application/json; charset=utf-8".toMediaTypeOrNull()
			)

			val client = OkHttpClient()
			val request: Request = Request.Builder()
				.url(url)
				.header("x-log-apiversion", "0.6.0")
				.header("x-log-bodyrawsize", "1234")
				.post(body)
				.build()
			// A failed upload is swallowed here, so it never reaches the caller and is not
			// retried.
			runCatching {
				withContext(Dispatchers.IO){
					// execute blocks, hence the IO dispatcher; close releases the response without
					// reading it.
					client.newCall(request).execute().close()
				}
			}
		}

		suspend fun sendLog(logType: String, bean: LogBean) {
			val payload = buildPayload(logType, bean)
			post2(payload)
		}

		/**
		 * Returns at once; the caller gets no result and no error.
		 */
		fun sendLogAsync(logType: String, bean: LogBean) {
			scope.launch {
				sendLog(logType, bean)
			}
		}

	}
}
