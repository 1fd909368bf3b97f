/*
 * Collects app log entries and network request traces, filters them through two configurable
 * switches, adds user and shop context to each, and passes the entry to LogStore. Network tracing
 * starts in logNetRequest. It checks netLogConfig, builds a NetLogModel from the OkHttp request
 * and response (reading the body through readResponseBody), then hands the model to both
 * writeNetLog and writeLog. The companion object holds all shared state: the two filters, the
 * cached user and shop identifiers, and a counter guarded by a mutex. When an identifier is unset,
 * the writers fall back to AppCache and wait up to 100 ms for each lookup.
 */
package app.log

import app.format.AppRuntimeConfig
import app.logging.LogBean
import app.logging.LogStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.soldania.module_log.NetLogModel
import com.fensaren.project_common.cache.AppCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import retrofit2.HttpException
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LogUtils {
    companion object {

        /**
         * Only fetchLogId changes this, under the mutex. It starts at 0 in every process, so the
         * first generated id ends in 1.
         */
        private var logIdCounter: Long = 0
        /**
         * Gates writeLog: an entry is written only when funcId is 1 and its tag is in tags, unless
         * the call is forced or the tag is Exception. With the defaults, only those two cases get
         * through.
         */
        private var logConfig = LogFilter(0, 0, ArrayList())
        /**
         * For network logging, funcId 0 turns it off, 1 logs every URL, and any other value logs
         * only URLs containing one of tags. subFuncId 0 adds method, body, headers and response
         * text.
         */
        private var netLogConfig = LogFilter(0, 0, ArrayList())
        /**
         * When one of these identifiers is null, the writers read its AppCache key instead. Only
         * userId has a setter here.
         */
        private var userId: String? = null
        private var shopId: String? = null
        private var shopName: String? = null
        private var storeCode: String? = null
        /**
         * Serialises increments of logIdCounter so that concurrent callers never get the same
         * number.
         */
        private val mutex = Mutex()

        fun setUserId(userId: String?) {
            this.userId = userId
        }

        /**
         * 获取网络日志配置
         * @return 网络日志配置
         */
        fun getNetLogConfig(): LogFilter {
            return netLogConfig
        }

        /**
         * 获取日志配置
         * @return 日志配置
         */
        fun getLogConfig(): LogFilter {
            return logConfig
        }

        /**
         * 获取用户ID
         * @return 用户ID
         */
        fun getUserId(): String? {
            return userId
        }

        /**
         * 获取店铺ID
         * @return 店铺ID
         */
        fun getShopId(): String? {
            return shopId
        }

        /**
         * 获取店铺名称
         * @return 店铺名称
         */
        fun getShopName(): String? {
            return shopName
        }

        /**
         * 获取店铺代码
         * @return 店铺代码
         */
        fun getStoreCode(): String? {
            return storeCode
        }

        /**
         * Runs the increment on the IO dispatcher while holding the mutex and returns the new
         * value. Non-suspending callers block on it through runBlocking.
         */
        private suspend fun fetchLogId(): Long = withContext(Dispatchers.IO) {
                mutex.withLock {
                    return@withLock ++logIdCounter
                }
            }

        /**
         * 获取调用栈
         * @param beforeTargetStackLength 在找到的调用栈之前需要包含的调用栈帧数
         * @return 调用栈的字符串表示
         */
        fun callStack(beforeTargetStackLength: Int = 1): String {
            // 获取当前线程的完整调用栈
            val fullStack = Throwable().stackTrace
            // 过滤并保留来自指定类的调用栈帧
            val filteredStacks =
                fullStack.filter { element -> element.className.startsWith("") }.toMutableList()

            // 找到第一个来自 getCallStack 方法的调用栈
            val getCallStackIndex = filteredStacks.indexOfFirst { it.methodName == "getCallStack" }


            // 如果找到了 getCallStack，则从该索引开始截取列表
            val trimmedStack = if (getCallStackIndex >= 0) {
                // drop removes every frame before index plus beforeTargetStackLength. For example,
                // if getCallStack is at index 3 and the length is 1, frames 0 to 3 go and the
                // result starts with that method's caller.
                filteredStacks.drop(getCallStackIndex + beforeTargetStackLength).toMutableList()
            } else {
                // With no getCallStack frame, nothing is trimmed, so the frames of callStack
                // itself stay at the front.
                filteredStacks
            }

            // Both branches below keep at most the first ten frames, innermost first. A 14-frame
            // stack keeps frames 0 to 9.
            val maxStackLength = 10
            // 最多只显示几行
            val callStackSnapshot = if (trimmedStack.size < maxStackLength) {
                trimmedStack.take(trimmedStack.size)
            } else {
                trimmedStack.take(maxStackLength)
            }

            // Each frame is rendered as Class$method(File:line), and frames are joined with
            // arrows.
            return callStackSnapshot.joinToString(" -> ") { callFrame ->
                "${callFrame.className}\$${callFrame.methodName}(${callFrame.fileName}:${callFrame.lineNumber})"
            }
        }


        /**
         * 写日志
         * @param tag 日志标签
         * @param data 日志数据
         * @param xid 请求ID
         * @param force 是否强制写日志
         */
        fun writeLog(
            tag: String = "DEBUG.log",
            data: Any?,
            xid: String? = null,
            logId: String = "-",
            force: Boolean = false
        ) {


            // With force false, funcId 1 and tags ["DEBUG.log"], a call tagged okHttp returns here
            // without writing. A call tagged Exception is always written.
            if (!force && tag != "Exception") {
                if (logConfig.funcId != 1 || !logConfig.tags.contains(tag)) {
                    return
                }
            }
            // 日志功能开启，开始本地存储
            val logData = try {
                // A serialisation failure does not stop the write; its message is stored as the
                // data instead.
                GsonUtils.toJson(data)
            } catch (e: Throwable) {
                "GsonUtils.toJson(data) Exception:" + e.message
            }

            try {
                // Blocks the calling thread while the cache is read. withTimeoutOrNull yields null
                // after 100 ms, and the elvis turns that into an empty string.
                val userid = getUserId() ?: runBlocking {
                    withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                        AppCache.getString(Utils.getApp(), "user_id", "", false)
                    } ?: ""
                }
                val shopid = getShopId() ?: runBlocking {
                    withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                        AppCache.getString(Utils.getApp(), "cur_shop_id", "", false)
                    } ?: ""
                }

                val shopName = getShopName() ?: runBlocking {
                    withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                        AppCache.getString(Utils.getApp(), "cur_shop_name", "", false)
                    }
                }
                val storeName = getStoreCode() ?: runBlocking {
                    withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                        AppCache.getString(Utils.getApp(), "cur_store_code", "", false)
                    } ?: ""
                }

                // The request id comes from the argument first, then from TidInterceptor's last
                // id, and otherwise is empty.
                val finalXid = xid ?: TidInterceptor.getLastTid() ?: ""
                val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
                val date = Calendar.getInstance().time
                val formattedDate = simpleDateFormat.format(date)


                // "-" is the default and means "generate one". The result is the day string, an
                // underscore and the counter, so counter 7 gives "<day>_7".
                val logId = if (logId == "-") {

                     val today = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                     val id = runBlocking { fetchLogId() }
                     "${today}_$id"

                } else {
                    logId
                }
                // The store column combines code and name as code(name), for example S01(Main).
                val localBean = LogBean(
                    logId,
                    tag,
                    userid,
                    shopid,
                    "${storeName}(${shopName})",
                    AppRuntimeConfig.globalVersionCountryCode,
                    formattedDate,
                    finalXid,
                    logData
                )
                // A storage failure is shown as a short toast instead of being thrown to the
                // caller. The outer catch does the same for cache lookups, id generation and bean
                // construction.
                try {
                    LogStore.report(localBean)
                }catch (e: Exception){
                    ToastUtils.showShort("Log Exception: ${e.message}")
                }

            }catch (e: Exception){
                ToastUtils.showShort("Log Exception: ${e.message}")
            }

        }

        /**
         * Returns the response body as text without consuming it. The source is asked to buffer
         * the whole body, and only a clone of that buffer is read, so the real consumer still sees
         * every byte.
         */
        fun readResponseBody(response: Response): String {
            try {
                // 生成新的response  不影响原请求的body读取
                val tempResponse = response.newBuilder().build()
                // 读取Body
                val source = tempResponse.body?.source()
                // 对source进行request，读取整个响应体到缓冲中 ：Long.MAX_VALUE用于读取所能读到的最大支持字节，此处用于读取全部数据。
                source?.request(java.lang.Long.MAX_VALUE)

                val buffer =
                    source?.buffer// 获取对source中缓冲数据的句柄，便于对原数据操作的同时不影响原source中的数据。比如当数据时gzip压缩时，使用buffer.clone然后再gzipsource解压，不影响原source。
                val contentEncoding = response.headers["Content-Encoding"] //获取数据的压缩编码

                val tempBody = buffer?.clone()
                var result: String? = null
                if (tempBody != null) {
                    // The header is lower-cased first, so "GZIP" and "gzip" are both decompressed.
                    // Any other encoding is read as plain UTF-8.
                    if ("gzip".equals(contentEncoding?.lowercase(Locale.ROOT))) { //如为gzip解压
                        GzipSource(tempBody).use { gzipSource -> //gzip解压source
                            val gzipBuffer = Buffer() //gzip缓存buffer
                            gzipBuffer.writeAll(gzipSource) //gzip解压到缓存buffer
                            result = gzipBuffer.readString(StandardCharsets.UTF_8) //读取缓存buffer
                        }
                    } else {
                        result = tempBody.readString(StandardCharsets.UTF_8) //读取buffer
                    }
                }
                // Returns an empty string when the response has no body.
                return result ?: ""
            } catch (e: IOException) {
                e.printStackTrace()
                // On an IO failure, returns a small JSON object holding the exception message in
                // place of the body.
                return "{\"error\": \"${e.message}\"}"
            }
        }


        /**
         * Uses the same identifier fallbacks as writeLog, but it applies no filter and has no
         * try/catch, so failures reach the caller. The tag is fixed to netData, and the entry goes
         * to LogStore.writeLog rather than report.
         */
        fun writeNetLog(
            data: Any?,
            logId: String
        ) {
            val userid = getUserId() ?: runBlocking {
                withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                    AppCache.getString(Utils.getApp(), "user_id", "", false)
                } ?: ""
            }
            val shopid = getShopId() ?: runBlocking {
                withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                    AppCache.getString(Utils.getApp(), "cur_shop_id", "", false)
                } ?: ""
            }

            val shopName = getShopName() ?: runBlocking {
                withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                    AppCache.getString(Utils.getApp(), "cur_shop_name", "", false)
                }
            }
            val storeName = getStoreCode() ?: runBlocking {
                withTimeoutOrNull(100) { // 如果100ms内没有返回，就继续执行
                    AppCache.getString(Utils.getApp(), "cur_store_code", "", false)
                } ?: ""
            }
            val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
            val date = Calendar.getInstance().time
            val formattedDate = simpleDateFormat.format(date)
            val localBean = LogBean(
                logId ,
                "netData",
                userid,
                shopid,
                "${storeName}(${shopName})",
                AppRuntimeConfig.globalVersionCountryCode,
                formattedDate,
                TidInterceptor.getLastTid() ,
                data
            )
            LogStore.writeLog(localBean)
        }

        fun logNetRequest(
            netName: String,
            request: Request,
            response: Response?,
            e: Exception?,
            startTime: Long,
            endTime: Long
        ) {

            if (netLogConfig.funcId == 0) {
                return
            }
            // The query string is cut off for tag matching only. For example,
            // ".../order/list?page=2" is matched as ".../order/list", while the model keeps the
            // full URL.
            val requestUrl = request.url.toUrl().toString()
            var urlString = requestUrl
            val index = urlString.indexOf("?")
            if (index >= 0) {
                urlString = urlString.substring(0, index)
            }
            // When funcId is neither 0 nor 1, at least one tag must be a substring of the path, or
            // the request is not logged.
            if (netLogConfig.funcId != 1 && !netLogConfig.tags.any { urlString.contains(it) }) return // 开启部分日志，但不包括此接口，直接跳过

            val requestBuffer = Buffer()
            val requestBody = request.body

            val contentType = requestBody?.contentType()
            val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            // Copies the request body into a separate buffer for logging. It is decoded with the
            // content type's charset, or UTF-8 if none is given.
            requestBody?.writeTo(requestBuffer)

            val netLogModel = NetLogModel()
            netLogModel.platform = netName
            netLogModel.url = requestUrl

            val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
            val requestTime = simpleDateFormat.format(Date(startTime))
            netLogModel.requestTime = requestTime

            val responseTime = simpleDateFormat.format(Date(endTime))
            netLogModel.responseTime = responseTime

            // For example, a start of 1000 and an end of 1250 give 250 ms.
            netLogModel.tookMS = endTime - startTime

            // Stores the time the request was sent, taken from the response, or 0 when there is no
            // response.
            netLogModel.serverResponseTime = response?.sentRequestAtMillis ?: 0L
            val xid = response?.header("") ?: ""
            netLogModel.xid = xid
            // An HttpException's code takes priority, then the response code, and 0 when neither
            // exists.
            netLogModel.code = if (e is HttpException) e.code() else response?.code ?: 0

            var result = ""
            // For any other subFuncId, result stays empty, so only URL, timing, id and code are
            // logged.
            if (netLogConfig.subFuncId == 0) {
                netLogModel.reqMethod = request.method
                netLogModel.reqBody = requestBuffer.readString(charset)

                netLogModel.setHttpReqHeader(request.headers)
                val headers = response?.headers ?: Headers.Builder().build()
                netLogModel.setHttpResHeader(headers)

                if (e != null) {
                    result =
                        if (e is HttpException) e.message() ?: "" else (e.message ?: "")
                }

                // When both an exception and a response exist, the body text replaces the
                // exception message.
                if (response != null) {
                    result = readResponseBody(response)
                }
                val regex = Regex("")
                result = result.replace(regex, "")

            }
            val today = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
            // One id is shared by all chunks of this request, so the pieces of a long result can
            // be grouped again.
            val logId = runBlocking { fetchLogId() }
            val finalLogId = "${today}_$logId"

            // 结果过长时分段写入
            if (result.length > 32767){
                // Splits the result into 32767-character chunks, and each chunk goes to both
                // sinks. For example, 70000 characters produce chunks of 32767, 32767 and 2466.
                // force=true lets these through regardless of logConfig.
                while (result.length > 32767){
                    netLogModel.httpResult = result.take(32767)
                    writeNetLog( netLogModel, finalLogId)
                    writeLog("okHttp", netLogModel, logId = finalLogId, force = true)
                    result = result.substring(32767)
                }
                // When the length is an exact multiple, such as 65534, the remainder is empty and
                // no third chunk is written.
                if (result.isNotEmpty()){
                    netLogModel.httpResult = result
                    writeNetLog( netLogModel, finalLogId)
                    writeLog("okHttp", netLogModel, logId = finalLogId, force = true)
                }
            }else{
                // Short results, including an empty one, are written once to each sink.
                netLogModel.httpResult = result
                writeNetLog( netLogModel, finalLogId)
                writeLog("okHttp", netLogModel, logId = finalLogId, force = true)
            }

        }

    }
}
