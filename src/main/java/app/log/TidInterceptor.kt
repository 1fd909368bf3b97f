/*
 * Wraps each OkHttp call so that a failed request is logged and then rethrown, and timing is
 * logged too when net logging is on. It then inspects the x-tid response header, and keeps its
 * value in a companion field that every instance shares and getLastTid reads back. A JSON-object
 * body that isSuccessResponse judges unsuccessful is rebuilt with an "xid" field holding the
 * request URL and the TID. Other responses pass through unchanged.
 */
package app.log

import app.format.AppRuntimeConfig
import java.nio.charset.StandardCharsets.UTF_8
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * 一个用于处理 OkHttp 请求/响应拦截，记录和修改 TID (事务 ID)
 *
 * @param platform 用于日志记录的平台标识符。
 */
class TidInterceptor(private val platform: String = AppRuntimeConfig.pinType) : Interceptor {
    /**
     * 拦截请求，记录并可修改响应。
     *
     * @param chain 拦截链，包含当前请求和响应处理链。
     * @return 修改或原始响应。
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // 获取原始请求
        val request = chain.request()

        // A non-zero funcId in the net-log config turns on timing: this branch records start and
        // end times and passes both outcomes to logNetRequest, while the other branch only writes
        // exceptions.
        val response = if (LogUtils.getNetLogConfig().funcId != 0) {
            val startTime = System.currentTimeMillis()
            try {
                chain.proceed(request)
            } catch (e: Exception) {
                val buffer = Buffer()
                // The request body is re-serialized into a buffer so it can appear in the
                // exception log, decoded with its declared charset or UTF-8; a request with no
                // body logs an empty string.
                val charset  = (request.body?.contentType() ?: null)?.charset(UTF_8) ?: UTF_8
                request.body ?.writeTo(buffer)

                LogUtils.writeLog("Exception", mapOf("exception" to e::class.java.simpleName, "url" to request.url.toUrl().toString(), "reqMethod" to request.method, "reqBody" to buffer.readString(charset ?: UTF_8)))
                LogUtils.logNetRequest(platform, request, null, e, startTime, System.currentTimeMillis())
                throw e // Re-throw the exception to preserve original behavior
            } .also {
                // Logged only after proceed returns, so the end time covers the whole call.
                LogUtils.logNetRequest(platform, request, it, null, startTime, System.currentTimeMillis())
            }
        } else {
            try {
                chain.proceed(request)
            } catch (e: Exception) {
                val buffer = Buffer()
                val charset  = (request.body?.contentType() ?: null)?.charset(UTF_8) ?: UTF_8
                request.body ?.writeTo(buffer)
                LogUtils.writeLog("Exception", mapOf("exception" to e::class.java.simpleName, "url" to request.url.toUrl().toString(), "reqMethod" to request.method, "reqBody" to buffer.readString(charset ?: UTF_8)))
                throw e // Re-throw the exception to preserve original behavior
            }
        }

        // Without an x-tid header the response is returned untouched and the stored TID keeps its
        // previous value.
        val tidFromHeader = response.header("x-tid")
        var modifiedResponse = response

        if (tidFromHeader != null) {
            // lastTid lives in the companion, so the latest TID seen by any instance overwrites
            // it.
            lastTid = tidFromHeader // 存储接收到的 TID
            
            // 检查响应内容类型是否为 JSON
            val contentType = response.headers["Content-Type"]
            // A substring test, so a value such as application/json; charset=utf-8 also qualifies.
            if (contentType != null && contentType.contains("application/json")) {
                // 1. 不修改原始响应体，仅读取需要判断的数据
                val peekBody = response.peekBody(1024 * 1024)
                // peekBody copies at most 1 MiB without consuming the original body, which stays
                // readable for the caller.
                val originalBody = peekBody.string() // 仅读取部分数据用于判断（不处理完整响应体）

                // 2. 仅当响应体是 JSON 对象（以 { 开头）且不符合成功条件时，才处理响应体
                val isJsonObject = originalBody.startsWith("{")
                // Only error responses are rewritten: {"code":0} with HTTP 200 is left as is,
                // while {"code":5} or any non-2xx status is processed.
                val shouldProcess = isJsonObject && !isSuccessResponse(response,originalBody)
                if (shouldProcess) {
                    try {
                        // 3. 读取完整的响应体用于修改（确保只对已判断需要处理的响应执行）
                        val fullPeek = response.peekBody(1024 * 1024)
                        val fullBody = fullPeek.string()
                        //大小控制（如限制 1MB 以内）
                        val maxSize = 1024 * 1024
                        // peekBody never returns more than the cap, so a length equal to it means
                        // the body may be cut off; such responses are returned unmodified rather
                        // than rebuilt from partial text.
                        if (fullPeek.contentLength() >= maxSize) {
                            return modifiedResponse
                        }
                        // 解析 URL
                        val url = request.url.toUrl().toString()
                        val baseUrl = url.substringBefore('?')
                        val tidSuffix = " : $tidFromHeader"

                        // 在 JSON 开头插入 "xid" 字段
                        val modifiedBody =
                            fullBody.replaceFirst("{", "{\"xid\":\"$baseUrl$tidSuffix\", ")
                        // 创建新的响应体以包含修改后的内容
                        val newBody = modifiedBody.toResponseBody(response.body?.contentType())
                        // newBuilder keeps the status and headers, and the new body keeps the
                        // original media type.
                        modifiedResponse = response.newBuilder().body(newBody).build()
                        // The original body is closed because the returned response now reads from
                        // the in-memory string.
                        response.body?.close()
                    } catch (e: Exception) {
                        // 忽略异常，返回原始响应
                    }
                }
            }
        }
        // Any exception while rewriting leaves this as the original response.
        return modifiedResponse
    }

    companion object {
        // 存储最近一次接收到的 TID
        private var lastTid: String? = null


        /**
         * 检查解析后的响应数据是否表示成功。
         * 通常检查某些状态代码或成功标志。
         */
        fun isSuccessResponse(response: Response, responseBody: String): Boolean {
            // 第一层判断：HTTP状态码为成功
            if (!response.isSuccessful) return false

            // Success needs a 2xx status and a first "code" match whose digits parse to 0;
            // "code":"0" in quotes or "code":-1 do not match the pattern and count as failure.
            try {
                // 正则匹配code字段（如"code":0）
                val codeRegex = """"code"\s*:\s*(\d+)""".toRegex()
                val codeMatch = codeRegex.find(responseBody) ?: return false

                // 提取code值并判断是否为0
                codeMatch.groupValues[1].toIntOrNull()?.let { code ->
                    return code == 0 // 仅code=0视为成功
                }
                // Reached when the digits overflow Int, e.g. "code":99999999999, because
                // toIntOrNull then yields null.
                return false
            } catch (e: NumberFormatException) {
                println("解析code值为数字时失败：${e.message}")
                return false
            } catch (e: Exception) {
                println("匹配code字段时发生异常：${e.message}")
                return false
            }
        }
        /**
         * 获取最近一次接收到的 TID。
         *
         * @return 当前存储的 TID 或如果尚未接收到 TID，则返回 null。
         */
        fun getLastTid(): String? {
            // Delegates to getStoredTid, so both return the same value.
            return getStoredTid()
        }

        /**
         * 获取最近一次保存的 TID（值可能为 null）。
         *
         * @return 当前存储的 TID 或 null。
         */
        fun getStoredTid(): String? {
            return lastTid
        }
    }
}
