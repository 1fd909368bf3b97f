/*
 * Drives a POSLink semi-integrated payment terminal for batch close, credit sales and other typed
 * transactions, tip adjustments, returns, voids and terminal initialization. Every outcome is
 * wrapped in a Result whose failure holds a Pax exception with a response code and message.
 * Connection parameters live in the shared setting field, chosen through initConnection,
 * useAidlSetting or useTcpSetting, and must be set before any request. Each request method obtains
 * a fresh terminal from that setting, sends one request, releases the terminal with
 * removeTerminal, and only then reads the reply. On an unreachable terminal, initRequest,
 * doCreditRequestForAdjustTips, transactionReturn and transactionVoid look up the device address
 * by serial number, switch to TCP, push the address to the shop server, and call themselves once
 * more without the lookup arguments, so that reload happens at most once per outer call.
 */
package app.device.local

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.pay.pax_si.exception.Pax100003ErrorException
import com.fensaren.data.pay.pax_si.exception.Pax100023ErrorException
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxExecutionException
import com.fensaren.data.pay.pax_si.exception.PaxGetTerminalInstanceException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.exception.PaxNotSupportAdjustZeroException
import com.fensaren.data.pay.pax_si.exception.PaxOtherException
import com.fensaren.data.pay.pax_si.exception.PaxRuntimeException
import com.fensaren.data.pay.pax_si.exception.PaxTimeOutException
import com.fensaren.data.pay.pax_si.exception.PaxTransactionReturnException
import com.fensaren.data.pay.pax_si.exception.PaxTransactionVoidException
import com.fensaren.data.pay.pax_si.model.POSLinkBatch
import com.fensaren.data.pay.pax_si.model.POSLinkManage
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.AppCache
import com.pax.poscore.LogSetting
import com.pax.poscore.commsetting.AidlSetting
import com.pax.poscore.commsetting.CommunicationSetting
import com.pax.poscore.commsetting.NetSetting
import com.pax.poscore.commsetting.TcpSetting
import com.pax.poslinkadmin.constant.TransactionType
import com.pax.poslinkadmin.util.AmountRequest
import com.pax.poslinksemiintegration.POSLinkSemi
import com.pax.poslinksemiintegration.Terminal
import com.pax.poslinksemiintegration.batch.BatchCloseRequest
import com.pax.poslinksemiintegration.transaction.DoCreditRequest
import com.pax.poslinksemiintegration.transaction.DoCreditResponse
import com.pax.poslinksemiintegration.util.AccountRequest
import com.pax.poslinksemiintegration.util.AvsRequest
import com.pax.poslinksemiintegration.util.TraceRequest
import com.pax.poslinksemiintegration.util.TransactionBehaviorRequest
import app.format.AppRuntimeConfig
import converter.PaxResponseConverter
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.log.LogUtils
import org.w3c.dom.Document
import org.xml.sax.InputSource

/**
 * Instances hold mutable state in terminal, sn and setting that every method reads or writes, so
 * calls that overlap on one instance share and reassign the same terminal field. Failures built
 * locally rather than taken from a terminal reply use code "1" for call or parse failures, "2" for
 * no terminal, "3" for a rejected zero void and "4" for failing to get a terminal instance.
 */
class PaxSiPayManager {

    /**
     * Holds a terminal only between getTerminal and removeTerminal inside one request. Every
     * request method reassigns it first and releases it before returning a result.
     */
    var terminal: Terminal? = null
    /**
     * Serial number reported by the terminal on the last initRequest whose init reply had code 0;
     * only that path writes it. The sn parameters of the other methods are separate values
     * supplied by callers and shadow this field.
     */
    var sn: String? = null
    /**
     * Passed to every getTerminal call and replaced only by useAidlSetting or useTcpSetting, which
     * release a held terminal first when the new setting is not equal to the current one. It is
     * null until one of them runs, and initRequest treats null the same as a terminal that could
     * not be obtained.
     */
    var setting: CommunicationSetting? = null
        private set

    /**
     * 批量关闭。
     *
     * 响应码为 0 时返回成功，否则返回 PaxBatchCloseException；
     * 获取不到终端时返回 PaxNoTerminalException。
     *
     * @param context 上下文对象，用于获取终端实例。
     * @return Result类型，包含批量关闭响应或异常信息。
     */
    suspend fun batchClose(
        context: Context
    ): Result<POSLinkBatch.BatchBatchCloseResponse> =
        withContext(Dispatchers.IO) {
            // Obtains a terminal bound to the current setting. A null return skips the request and
            // yields PaxNoTerminalException with local code "2"; unlike the credit methods there
            // is no address reload here.
            terminal = POSLinkSemi.getInstance().getTerminal(context, setting)
            terminal?.let { terminal ->
                val request = BatchCloseRequest()

                // The terminal is released immediately after the call and before parsing, so the
                // response text is all that is kept from it.
                val result = terminal.batch.batchClose(request)
                removeTerminal()
                // A reply is used only when the call reports success and carries response text.
                // Otherwise the library's message is returned under local code "1".
                if (result.isSuccessful && null != result.response()) {
                    val responseText = result.response()
                    val response =
                        PaxResponseConverter.convert(responseText, POSLinkBatch.BatchBatchCloseResponse::class.java)

                    try {
                        // The code is parsed as an integer, so "000000" and "0" both mean success.
                        // A null code gives null, which is not 0, and takes the failure branch. A
                        // non-numeric code throws NumberFormatException, which the catch below
                        // turns into the same PaxBatchCloseException.
                        if (response.responseCode?.toInt() == 0) {
                            Result.success(response)
                        } else {
                            Result.failure(
                                PaxBatchCloseException(
                                    response.responseCode,
                                    response.responseMessage,
                                )
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Result.failure(
                            PaxBatchCloseException(
                                response.responseCode,
                                response.responseMessage,
                            )
                        )
                    }
                } else {
                    Result.failure(
                        PaxBatchCloseException(
                            "1",
                            result.message(),
                        )
                    )
                }

            } ?: run {
                Result.failure(
                    PaxNoTerminalException(
                        "2",
                        StringUtils.getString(R.string.payment_terminal_get_terminal_instance_failed)
                    )
                )
            }
        }

    /**
     * Sends an ADJUST credit request for the original transaction named by globalUid, with
     * tipsAmount placed in the transaction amount field rather than the tip field, and maps code 0
     * to a response model. If no terminal is obtained or the call fails, it reloads the terminal
     * address using sn, shopId and shopRepository, then calls itself passing only deviceLocalIP.
     * Because that nested call lacks the three lookup arguments, its own reload fails at once, and
     * any failure message ends with the reloaded "#ip:port".
     */
    suspend fun doCreditRequestForAdjustTips(
        context: Context,
        globalUid: String,
        tipsAmount: String,
        sn: String? = null,
        shopId: String? = null,
        shopRepository: ShopRepository? = null,
        deviceLocalIP: DeviceLocalIp? = null,
    ): Result<PaxSiPayResponseModel> {

        return withContext(Dispatchers.IO) {
            // 每次向终端发起请求前，都先获取一次 Terminal 对象
            terminal = POSLinkSemi.getInstance().getTerminal(context, setting)

            // Suffix for failure messages. It stays empty unless deviceLocalIP was passed, which
            // only the reload retry does; an address A with port P gives "#A:P".
            var ipAndPort = ""
            deviceLocalIP?.let {
                ipAndPort = "#${it.ipAddress}:${it.port}"
            }

            terminal?.let { terminal ->

                val doCreditReq = DoCreditRequest()
                val amountRequest = AmountRequest()
                amountRequest.transactionAmount = tipsAmount
                doCreditReq.amountInformation = amountRequest

                //基本类型
                val transType = TransactionType.ADJUST
                doCreditReq.transactionType = transType

                //流水号类型
                val traceInformation = TraceRequest()
                // The ECR reference number is the current epoch time in milliseconds as a decimal
                // string. Two requests started within the same millisecond therefore carry the
                // same reference.
                val ecrReferenceNumber: String = System.currentTimeMillis().toString()
                traceInformation.setEcrReferenceNumber(ecrReferenceNumber)

                if (null != globalUid) {
                    //写入全局唯一id
                    traceInformation.setGlobalUid(globalUid)
                }
                doCreditReq.traceInformation = traceInformation


                // Exceptions from doCredit are logged and turned into null, and a null transaction
                // object also gives null. Both cases go to the reload branch below, exactly like a
                // result that reports failure.
                val doCreditResult = try {
                    terminal.transaction?.doCredit(doCreditReq)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "func" to "doCreditRequestForAdjustTips",
                            "msg" to "doCredit ADJUST catch exception 1, cause: ${e.cause}",
                            "message" to e.message,
                            "tipsAmount" to tipsAmount,
                        ),
                        force = true,
                    )
                    null
                }
                // The terminal is released before the reply is parsed, so the recursive retry
                // below starts by obtaining a new terminal from the setting that
                // reloadServerPaxTerminal may have replaced.
                removeTerminal()

                if (null != doCreditResult && doCreditResult.isSuccessful && null != doCreditResult.response()) {
                    try {
                        // Response codes are checked in this order: 0 is success, 100023 and
                        // 100003 get their own exception types, and any other code, including
                        // null, becomes PaxTransactionVoidException with the terminal's message.
                        // Conversion, toInt and toResponseModel all run inside this try.
                        val result = PaxResponseConverter.convert(
                            doCreditResult.response(),
                            DoCreditResponse::class.java
                        )

                        //支付成功
                        if (result.responseCode()?.toInt() == 0) {
                            Result.success(
                                toResponseModel(result)
                            )
                        }
                        else if (result.responseCode()?.toInt() == 100023) {
                            Result.failure(
                                Pax100023ErrorException(
                                    result.responseCode(), result.responseMessage(),
                                )
                            )
                        }
                        else if (result.responseCode()?.toInt() == 100003) {
                            Result.failure(
                                Pax100003ErrorException(
                                    result.responseCode(), result.responseMessage(),
                                )
                            )
                        }
                        //其他情况
                        else {
                            Result.failure(
                                PaxTransactionVoidException(
                                    result.responseCode(),
                                    result.responseMessage(),
                                )
                            )
                        }

                    } catch (e: Exception) {
                        // Conversion errors, non-numeric codes and amount parsing errors in
                        // toResponseModel all end here with local code "1" and the exception
                        // message.
                        e.printStackTrace()
                        Result.failure(
                            PaxTransactionVoidException(
                                "1",
                                e.message
                            )
                        )
                    }
                } else {
                    //重连
                    val resTerminalResult = reloadServerPaxTerminal(
                        context,
                        sn,
                        shopId,
                        shopRepository,
                    )
                    // The reload path runs whenever the terminal call threw or returned no usable
                    // reply. A successful reload means an address was found, not that a terminal
                    // answered, so the retry may still fail.
                    if (resTerminalResult.isSuccess) {
                        doCreditRequestForAdjustTips(
                            context,
                            globalUid,
                            tipsAmount,
                            deviceLocalIP = resTerminalResult.getOrNull(),
                        )
                    } else {
                        // When doCreditResult is null, the nullable message plus ipAndPort
                        // produces the text "null" followed by the suffix.
                        Result.failure(
                            PaxTransactionVoidException(
                                "1",
                                doCreditResult?.message() + ipAndPort
                            )
                        )
                    }

                }
            } ?: run {

                //重连
                val resTerminalResult = reloadServerPaxTerminal(
                    context,
                    sn,
                    shopId,
                    shopRepository,
                )
                // This path runs when getTerminal returned null. It retries through the same
                // single reload as the failed-call path above.
                if (resTerminalResult.isSuccess) {
                    doCreditRequestForAdjustTips(
                        context,
                        globalUid,
                        tipsAmount,
                        deviceLocalIP = resTerminalResult.getOrNull()
                    )
                } else {
                    // Failure with local code "2". The suffix is filled only on the nested retry,
                    // so a first-level failure has just the localized text.
                    Result.failure(
                        PaxNoTerminalException(
                            "2",
                            StringUtils.getString(R.string.payment_terminal_get_terminal_failed) + ipAndPort
                        )
                    )
                }
            }

        }

    }

    /**
     * Runs a credit transaction whose type comes from an index string resolved by
     * TransactionType.getValueByIndex, uses traceNumber as the ECR reference, and can attach a tip
     * and manually keyed card data. Unlike the other credit methods, it never reloads the terminal
     * address. Failures are classified by response code, by the "TIME OUT" message text, or as an
     * execution error, and every non-success path is logged with amount and tip.
     */
    suspend fun doCreditRequestForTransaction(
        transactionType: String, traceNumber: String, amount: String, tipAmount: String = "",
        account: String = "", cardExpireDate: String = "", cvv: String = "", zipCode: String = "",
        address: String = ""
    ): Result<PaxSiPayResponseModel> =
        withContext(Dispatchers.IO) {
            // 每次向终端发起请求前，都先获取一次 Terminal 对象
            terminal = try {
                // The terminal is obtained with the application context from Utils.getApp(), since
                // there is no context parameter. Any exception here counts as no terminal.
                POSLinkSemi.getInstance().getTerminal(Utils.getApp(), setting)
            } catch (e: Throwable) {
                null
            }

            //获取不到终端信息时，不进行后面的代码
            if (null == terminal) {
                // Local code "4". When the setting is a NetSetting, its IP is formatted into the
                // message as "(ip)"; for other settings an empty string is passed as the format
                // argument.
                return@withContext Result.failure(
                    PaxGetTerminalInstanceException(
                        "4", StringUtils.getString(
                            R.string.payment_terminal_get_terminal_instance_failed,
                            (setting as? NetSetting)?.let { "(${it.ip})" } ?: "")
                    )
                )
            }

            val doCreditReq = DoCreditRequest()
            val amountRequest = AmountRequest()
            //支付金额
            amountRequest.transactionAmount = amount

            // An empty tip leaves the tip field unset rather than sending an empty value.
            if (tipAmount.isNotEmpty()) {
                //小费金额
                amountRequest.tipAmount = tipAmount
            }

            doCreditReq.amountInformation = amountRequest

            // The index string is resolved through TransactionType.getValueByIndex, so the
            // caller's value must be an index that mapping accepts.
            val transType = TransactionType.getValueByIndex(transactionType)
            doCreditReq.transactionType = transType

            val traceInformation = TraceRequest()
            traceInformation.ecrReferenceNumber = traceNumber
            doCreditReq.setTraceInformation(traceInformation)

            //强制重复发送
            TransactionBehaviorRequest().apply {
                // forceDuplicate "1" is set on every request built here, as it is in
                // transactionReturn.
                forceDuplicate = "1"
                doCreditReq.transactionBehavior = this
            }

            // Manual entry needs all four of account, expiry date, CVV and ZIP to be non-empty,
            // while the address may be empty. If any of the four is missing, no card data from the
            // parameters is attached and only the dev-build branch can add any.
            if (account != "" && cardExpireDate != "" && cvv != "" && zipCode != "") {
                // 手动输入卡号
                AccountRequest().apply {
                    this.account = account
                    this.cardExpireDate = cardExpireDate
                    this.cvvCode = cvv
                    doCreditReq.accountInformation = this
                }
                AvsRequest().apply {
                    this.zipCode = zipCode
                    this.address = address
                    doCreditReq.avsInformation = this
                }
            } else if (AppRuntimeConfig.isDevBuild) {
                val cachedAccountKey = AppCache.getBool(Utils.getApp(), accountKey, false)
                // 使用测试卡号
                if (cachedAccountKey) {
                    AccountRequest().apply {
                        this.account = "4000000000000002"
                        this.cardExpireDate = "1229"
                        this.cvvCode = "123"
                        doCreditReq.accountInformation = this
                    }
                    AvsRequest().apply {
                        this.zipCode = "12345"
                        this.address = "123 N CENTRAL"
                        doCreditReq.avsInformation = this
                    }
                }
            }

            // Thrown errors are logged and become null. A null result fails both the success check
            // and the timeout check, so it ends in PaxExecutionException with a null message.
            val doCreditResult = try {
                terminal?.transaction?.doCredit(doCreditReq)
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtils.writeLog(
                    "PAX",
                    mapOf(
                        "doCreditRequestForTransaction exception 1, cause:" to e.cause.toString(),
                        "message" to e.message,
                        "amount" to amount,
                        "tipsAmount" to tipAmount,
                    ),
                    force = true,
                )
                null
            }

            // The transport timeout is recognised only by an exact match of the library message
            // "TIME OUT". It is computed from the result object alone, so its position before
            // removeTerminal does not affect it.
            val isTimeOutThrowable = doCreditResult?.message() == "TIME OUT"

            removeTerminal()

            if (null != doCreditResult && doCreditResult.isSuccessful && null != doCreditResult.response()) {
                try {
                    // Success requires the code to be exactly "000000", "000001" or "000002" as a
                    // string, so a bare "0" is not success here. The 100040 and 100001 checks are
                    // exact string matches too. The aborted check parses to Int, so "100002" and
                    // "0100002" both match it. A null code fails every comparison and reaches
                    // PaxOtherException.
                    val result = PaxResponseConverter.convert(
                        doCreditResult.response(),
                        DoCreditResponse::class.java
                    )

                    //支付成功
                    if (result.responseCode() == "000000" || result.responseCode() == "000001" || result.responseCode() == "000002") {
                        // 获取类型变换值
                        val model = toResponseModel(result)

                        Result.success(model)

                    } else if (result.responseCode() == "100040") {
                        // Code 100040 maps to PaxInsufficientFundUserDeclineException. Like the
                        // other code branches, the forced log entry includes the account value
                        // from the reply's account information.
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "func" to "doCreditRequestForTransaction",
                                "error" to "doCreditRequestForTransaction 2, cause: INSUFFICIENT_FUND_USER_DECLINE",
                                "code" to result.responseCode(),
                                "message" to result.responseMessage(),
                                "cardNo" to result.accountInformation()?.account(),
                                "amount" to amount,
                                "tipsAmount" to tipAmount,
                            ),
                            force = true,
                        )
                        Result.failure(
                            PaxInsufficientFundUserDeclineException(
                                result.responseCode(),
                                result.responseMessage(),
                            )
                        )
                        //交易被中止
                    } else if (result.responseCode()?.toInt() == 100002) {
                        // The aborted check is only reached after the three success strings and
                        // 100040 have failed. A non-numeric code throws here and is reported by
                        // the catch as PaxRuntimeException.
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "func" to "doCreditRequestForTransaction",
                                "error" to "doCreditRequestForTransaction 3, cause: response_code_aborted",
                                "code" to result.responseCode(),
                                "message" to result.responseMessage(),
                                "cardNo" to result.accountInformation()?.account(),
                                "amount" to amount,
                                "tipsAmount" to tipAmount,
                            ),
                            force = true,
                        )
                        Result.failure(
                            PaxAbortedException(
                                result.responseCode(),
                                result.responseMessage(),
                            )
                        )
                    } else if (result.responseCode() == "100001") {
                        // This is a timeout reported inside a valid terminal reply with code
                        // 100001. The "TIME OUT" transport path below reuses the same exception
                        // type but with local code "1".
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "func" to "doCreditRequestForTransaction",
                                "error" to "doCreditRequestForTransaction 4, cause: TIMEOUT",
                                "code" to result.responseCode(),
                                "message" to result.responseMessage(),
                                "cardNo" to result.accountInformation()?.account(),
                                "amount" to amount,
                                "tipsAmount" to tipAmount,
                            ),
                            force = true,
                        )
                        Result.failure(
                            PaxTimeOutException(
                                result.responseCode(),
                                result.responseMessage(),
                            )
                        )
                    } else {
                        // Every code not matched above ends here with the terminal's own code and
                        // message.
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "func" to "doCreditRequestForTransaction",
                                "error" to "doCreditRequestForTransaction 5, cause: other",
                                "code" to result.responseCode(),
                                "message" to result.responseMessage(),
                                "cardNo" to result.accountInformation()?.account(),
                                "amount" to amount,
                                "tipsAmount" to tipAmount,
                            ),
                            force = true,
                        )
                        Result.failure(
                            PaxOtherException(
                                result.responseCode(),
                                result.responseMessage(),
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Conversion failures, a non-numeric code reaching the aborted check, and
                    // toResponseModel errors such as non-numeric amounts all become
                    // PaxRuntimeException with code "1".
                    e.printStackTrace()
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "func" to "doCreditRequestForTransaction",
                            "cause" to "doCredit SALE catch exception 6, cause: ${e.cause}",
                            "message" to e.message,
                            "amount" to amount,
                            "tipsAmount" to tipAmount,
                        ),
                        force = true,
                    )
                    Result.failure(
                        PaxRuntimeException(
                            "1",
                            e.message
                        )
                    )
                }
            } else if (isTimeOutThrowable) {
                // The call produced no usable reply and its message was exactly "TIME OUT". This
                // is logged and returned as a timeout rather than as an execution failure.
                LogUtils.writeLog(
                    "PAX",
                    mapOf(
                        "func" to "doCreditRequestForTransaction",
                        "cause" to "doCredit SALE catch exception 7",
                        "message" to doCreditResult?.message(),
                        "amount" to amount,
                        "tipsAmount" to tipAmount,
                    ),
                    force = true,
                )
                Result.failure(
                    PaxTimeOutException(
                        "1",
                        doCreditResult?.message()
                    )
                )
            } else {
                // Any other unusable result, including a thrown doCredit or a null transaction
                // object, is returned as PaxExecutionException carrying the library message, which
                // may be null.
                LogUtils.writeLog(
                    "PAX",
                    mapOf(
                        "func" to "doCreditRequestForTransaction",
                        "cause" to "doCredit SALE catch exception 8",
                        "message" to (doCreditResult?.message() ?: ""),
                        "amount" to amount,
                        "tipsAmount" to tipAmount,
                    ),
                    force = true,
                )
                Result.failure(
                    PaxExecutionException(
                        "1",
                        doCreditResult?.message()
                    )
                )

            }
        }

    /**
     * 查询设备局域网IP地址和端口号的函数
     *
     * @param serialNo 设备序列号，用于标识特定的物理设备
     * @return 查询到的IP地址和端口号，失败时返回 null
     */
    fun queryDeviceLocalIp(serialNo: String): DeviceLocalIp? {
        // Performs a blocking HTTP GET with the URL-encoded serial number on the calling thread;
        // the callers in this class reach it from within Dispatchers.IO. Any exception from
        // connecting, reading or parsing is printed and the method returns null, so callers only
        // ever see an address or null.
        try {
            val url = "https://poslink.com/process2.asmx/GetDeviceLocalIP?TerminalId=&Token=&SerialNo=" +
                    URLEncoder.encode(serialNo, "UTF-8")
            val connection = URL(url).openConnection() as HttpURLConnection

            // 设置 HTTP 方法为 GET
            connection.requestMethod = "GET"

            // 设置连接超时和读取超时
            connection.connectTimeout = 5000
            // Connect and read waits are each bounded at 5000 ms, so an unreachable lookup ends
            // through the exception path instead of hanging.
            connection.readTimeout = 5000

            // 发起连接
            connection.connect()

            // 检查响应码是否为 200
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 status disconnects and returns null without reading the body.
                connection.disconnect()
                // 输出非 200 状态码的错误信息
                println("请求失败，响应码: ${connection.responseCode}")
                return null
            }

            val inputStream = connection.inputStream
            val factory = DocumentBuilderFactory.newInstance()
            // Parsing uses the default DOM builder, with an entity resolver that hands back an
            // empty input for every external entity, so such references resolve to nothing instead
            // of being fetched.
            val builder = factory.newDocumentBuilder()
            // 不加载外部实体
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }

            // 解析 XML 内容
            val document: Document = inputStream.use {
                builder.parse(it)
            }

            // 获取 IPaddress 和 Port 元素的值
            val ipAddressElement = document.getElementsByTagName("IPaddress").item(0)
            // Only the first IPaddress and the first Port element anywhere in the document are
            // read, with case-sensitive tag names. Their text is trimmed but not otherwise
            // checked, so blank values come back as empty strings that callers reject with
            // TextUtils.isEmpty.
            val portElement = document.getElementsByTagName("Port").item(0)

            if (ipAddressElement != null && portElement != null) {
                val ipAddress = ipAddressElement.textContent.trim()
                val port = portElement.textContent.trim()

                connection.disconnect()

                return DeviceLocalIp(ipAddress, port)
            }
            connection.disconnect()
            // If either tag is absent, the method disconnects and falls through to return null.
            println("XML 中缺少 IPaddress 或 Port 标签")
        } catch (e: Exception) {
            println("请求或解析失败: ${e.message}")
        }
        return null
    }

    /**
     * Flattens a DoCreditResponse into PaxSiPayResponseModel. The reported amount excludes the
     * tip: the approved amount minus the tip, both parsed as Long in the reply's string units. For
     * example, approved "1250" and tip "250" give amount 1000 and tipAmount 250. toLong throws on
     * empty or non-numeric text, and each caller here runs this inside a try, so such a reply
     * becomes that caller's failure Result.
     */
    fun toResponseModel(result: DoCreditResponse): PaxSiPayResponseModel {
        val accountInformation = result.accountInformation()
        val amountInformation = result.amountInformation()
        val hostInformation = result.hostInformation()
        val traceInformation = result.traceInformation()
        val approvedAmount = amountInformation.approvedAmount().toLong()
        val tipAmount = amountInformation.tipAmount().toLong()
        val amount = approvedAmount - tipAmount
        // Card type and entry mode are stored as enum constant names, and deviceId is edcType
        // converted with toString. No other translation is applied to any field.
        val cardType = accountInformation.cardType().name
        val cardNo = accountInformation.account()
        val globalUid = traceInformation.globalUid()
        val transactionNo = hostInformation.hostReferenceNumber()
        // traceNumber comes from the sn of the reply's trace information, and the ECR reference
        // number is also read from the reply rather than from the request that was built.
        val traceNumber = traceInformation.sn()
        val authCode = hostInformation.authorizationCode()
        val deviceId = result.edcType().toString()
        val paymentType = accountInformation.entryMode().name
        val transactionTime = traceInformation.timeStamp()
        val traceId = traceInformation.ecrReferenceNumber()
        return PaxSiPayResponseModel(
            amount,
            tipAmount,
            cardType,
            cardNo,
            globalUid,
            transactionNo,
            traceNumber,
            authCode,
            deviceId,
            paymentType,
            transactionTime,
            ecrReferenceNumber = traceId
        )
    }

    /**
     * 移除终端。
     *
     * 此函数尝试从POSLinkSemi实例中移除当前终端。如果移除成功，则将terminal设置为null。
     * 如果在移除过程中发生异常，将提示并记录日志。
     */
    fun removeTerminal() {
        // Does nothing when no terminal is held. On successful removal the field is cleared. If
        // removal throws, the field keeps the old terminal, a long toast is shown and the error is
        // logged, and the next request method overwrites the field with a new terminal anyway.
        terminal?.let {
            try {
                POSLinkSemi.getInstance().removeTerminal(it)
                terminal = null
            } catch (e: Throwable) {
                ToastUtils.showLong(R.string.payment_terminal_remove_teminal_faile)
                LogUtils.writeLog(
                    "PAX",
                    mapOf(
                        "removeTerminal() abnormal! cause:" to e.cause.toString(),
                        "message" to e.message
                    ),
                    force = true,
                )
            }
        }
    }

    // 日志设置
    fun initLogSetting(logFilePath: String) {
        // Turns on DEBUG-level library logging to files named "POSLog" under logFilePath, with
        // setDays(30). If applying the setting throws, the method only toasts and logs, and
        // initConnection still goes on to choose a connection.
        val logSetting = LogSetting()
        logSetting.setEnable(true)
        logSetting.setLevel(LogSetting.LogLevel.DEBUG)
        logSetting.setDays(30)
        logSetting.setFileName("POSLog")
        logSetting.setFilePath(logFilePath)

        try {
            POSLinkSemi.getInstance().setLogSetting(logSetting)
        } catch (e: Throwable) {
            ToastUtils.showLong(R.string.payment_terminal_get_instance_failed)
            LogUtils.writeLog(
                "PAX",
                mapOf(
                    "init logSetting failed，cause:" to e.cause.toString(),
                    "message" to e.message
                ),
                force = true,
            )
        }
    }

    /**
     * 初始化连接配置。
     *
     * @param ip 终端的IP地址。如果为null或空白字符串，则假定IP地址不可用。
     * @param port 服务器端口号。如果为null或空白字符串，则假定端口号不可用。
     */
    fun initConnection(ip: String?, port: String?) {
        // 获取外部缓存目录作为日志文件路径
        val logPath = Utils.getApp().externalCacheDir?.path ?: ""
        // When the app has no external cache directory, the log path falls back to an empty string
        // and is passed on as is.
        initLogSetting(logPath)

        // 根据IP和端口是否为空或null，来决定使用TCP还是AIDL连接方式
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            // A null or blank value in either argument selects AIDL. For example, an IP with port
            // "" uses AIDL, and only a non-blank IP together with a non-blank port uses TCP.
            useAidlSetting()
        } else {
            useTcpSetting(ip, port)
        }
    }

    fun useAidlSetting() {
        // A new AidlSetting is built on every call. Whether it equals the current setting depends
        // on that class's equals; when it does not, the held terminal is released before the
        // switch so no terminal tied to the old setting stays in the field.
        val aidlSetting = AidlSetting()
        if (aidlSetting != setting) {
            // 通信设置不同时释放当前的 terminal 对象
            removeTerminal()
        }
        setting = aidlSetting
    }

    fun useTcpSetting(ip: String, port: String) {
        // Same release rule as useAidlSetting: the held terminal is released only when the new
        // TcpSetting is not equal to the current setting, and the field is then replaced either
        // way.
        val tcpSetting = TcpSetting(ip, port, 40000)
        if (tcpSetting != setting) {
            removeTerminal()
        }
        setting = tcpSetting
    }

    /**
     * 初始化请求函数。
     *
     * 该函数用于初始化支付终端的请求，通过不同的参数获取终端信息，并进行重试机制处理终端获取失败的情况。
     *
     * @param context 应用上下文，用于获取支付终端实例。
     * @param sn 设备序列号，用于通过远程服务获取设备IP和端口。
     * @param shopId 商店ID，用于与设备IP和端口信息关联。
     * @param shopRepository 商店仓库，用于获取和更新设备IP和端口信息。
     * @return 返回包含 PaxInitResponse 的 Result 实例，失败则包含异常信息。
     */
    suspend fun initRequest(
        context: Context,
        sn: String? = null,
        shopId: String? = null,
        shopRepository: ShopRepository? = null,
    ): Result<PaxInitResponse> {

        // Control flow: get a terminal with retries, run manage init, then either return the
        // parsed reply or fall back to an address lookup. Each fallback that finds an address
        // calls initRequest with only the context. That inner call cannot look up again, so it
        // ends with the plain init failure or the instance failure.
        return withContext(Dispatchers.IO) {
            // 每次向终端发起请求前，都先获取一次 Terminal 对象
            setting?.run {
                // With a null setting the run block below logs and leaves terminal null, which
                // leads to the lookup branch for a missing terminal.
                try {
                    terminal = POSLinkSemi.getInstance().getTerminal(context, setting)

                } catch (e: Throwable) {
                    val ip = (setting as? NetSetting)?.ip ?: ""
                    val port = (setting as? NetSetting)?.port ?: ""
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "exception" to "POSLinkSemi.initRequest()  exception 1, throw exception！",
                            "cause:" to e.cause.toString(),
                            "message" to e.message,
                            "ip" to ip,
                            "port" to port,
                        ),
                        force = true,
                    )
                    terminal = null
                }

                // 拿不到终端时，每隔 1 秒重试，最多 5 次
                var retryTimes = 0
                // While the terminal is still null, up to five retries run, each logging its count
                // and then waiting 1000 ms. That means at most six getTerminal attempts and about
                // 5 s of delay before giving up. An exception during a retry is logged and leaves
                // terminal null for the next round.
                while (null == terminal && retryTimes < 5) {
                    retryTimes++
                    val ip = (setting as? NetSetting)?.ip ?: ""
                    val port = (setting as? NetSetting)?.port ?: ""
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "exception" to "POSLinkSemi.initRequest() exception 2, terminal is null！",
                            "ip" to ip,
                            "port" to port,
                            "sn" to sn,
                            "shopId" to shopId,
                            "shopRepository" to shopRepository.toString(),
                            "retryTimes" to retryTimes.toString(),
                        ),
                        force = true,
                    )
                    delay(1000)

                    try {
                        terminal = POSLinkSemi.getInstance().getTerminal(context, setting)
                    } catch (e: Throwable) {
                        val ip = (setting as? NetSetting)?.ip ?: ""
                        val port = (setting as? NetSetting)?.port ?: ""
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "exception" to "POSLinkSemi.initRequest() exception 3 throw exception！",
                                "cause:" to e.cause.toString(),
                                "message" to e.message,
                                "ip" to ip,
                                "port" to port,
                            ),
                            force = true,
                        )
                    }
                }

            } ?: run {
                terminal = null
                LogUtils.writeLog(
                    "PAX",
                    mapOf(
                        "exception" to "POSLinkSemi.initRequest() exception 4, commSetting is null",
                        "sn" to sn,
                        "shopId" to shopId,
                        "shopRepository" to shopRepository.toString(),
                    ),
                    force = true,
                )
            }

            if (null != terminal) {
                // The init reply is kept and the terminal is released before parsing, so neither
                // branch below holds a terminal.
                val result = terminal!!.manage.init()


                removeTerminal()

                if (result.isSuccessful && null != result.response()) {
                    val response = PaxResponseConverter.convert(
                        result.response(),
                        POSLinkManage.ManageInitResponse::class.java
                    )
                    try {
                        // The code is parsed as an Int, so "000000" counts as success. On success
                        // the reported serial is stored in the instance field, which the this@
                        // qualifier is needed to reach past the sn parameter, and null reply
                        // fields become empty strings in PaxInitResponse.
                        if (response.responseCode?.toInt() == 0) {
                            this@PaxSiPayManager.sn = response.sn

                            return@withContext Result.success(
                                PaxInitResponse(
                                    response.sn ?: "",
                                    response.modelName ?: "",
                                    response.modelName ?: "",
                                    response.appName ?: "",
                                    response.appVersion ?: "",
                                )
                            )
                        } else {
                            return@withContext Result.failure(
                                PaxInitException(
                                    response.responseCode,
                                    response.responseMessage,
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Reached when the code is not numeric. The failure still carries the
                        // terminal's own code and message, and the log adds the current IP and
                        // port when the setting is a NetSetting.
                        e.printStackTrace()
                        val ip = (setting as? NetSetting)?.ip ?: ""
                        val port = (setting as? NetSetting)?.port ?: ""
                        LogUtils.writeLog(
                            "PAX",
                            mapOf(
                                "POSLinkSemi.initRequest() exception 6, cause:" to e.cause.toString(),
                                "message" to e.message,
                                "ip" to ip,
                                "port" to port,
                                "terminal" to terminal.toString(),
                            ),
                            force = true,
                        )
                        return@withContext Result.failure(
                            PaxInitException(
                                response.responseCode,
                                response.responseMessage,
                            )
                        )
                    }
                } else {
                    // The address lookup runs only when sn, shopId and shopRepository are all
                    // non-null. Both of its inner branches return, so execution continues after
                    // this block only when at least one of them is null.
                    sn?.let {
                        shopId?.let {
                            shopRepository?.let {

                                // 获取终端的局域网IP和端口号
                                val deviceLocalIP = queryDeviceLocalIp(
                                    sn,
                                )
                                val ipAddress = deviceLocalIP?.ipAddress
                                val port = deviceLocalIP?.port

                                if (null != deviceLocalIP && !TextUtils.isEmpty(ipAddress) && !TextUtils.isEmpty(
                                        port
                                    )
                                ) {
                                    // 更新终端的IP和端口到商户的服务器
                                    upsertServerPaxTerminal(
                                        shopRepository,
                                        deviceLocalIP,
                                        sn,
                                        shopId,
                                    )
                                    // 使用新的 IP 和端口配置终端连接
                                    useTcpSetting(ipAddress!!, port!!)
                                    // The server record is updated before the setting switches to
                                    // the looked-up address, and then init is retried once against
                                    // it.
                                    return@withContext initRequest(
                                        context,
                                    )
                                } else {

                                    val ip = (setting as? NetSetting)?.ip ?: ""
                                    val port = (setting as? NetSetting)?.port ?: ""
                                    LogUtils.writeLog(
                                        "PAX",
                                        mapOf(
                                            "exception" to "POSLinkSemi.initRequest() exception 6！getDeviceLocalIP failed！",
                                            "ip" to ip,
                                            "port" to port,
                                            "sn" to sn,
                                            "shopId" to shopId,
                                            "shopRepository" to shopRepository.toString(),
                                        ),
                                        force = true,
                                    )

                                    // The code field holds "true" or "false" from isSuccessful.
                                    // The message joins the response text (or "null"), "#", the
                                    // library message, "#" and the localized lookup failure text
                                    // containing "(sn)".
                                    return@withContext Result.failure(
                                        PaxInitException(
                                            result.isSuccessful.toString(),
                                            result.response()?.toString() + "#${result.message()}#${
                                                StringUtils.getString(
                                                    R.string.payment_terminal_get_terminal_ip_failed,
                                                    "(${sn})"
                                                )
                                            }"
                                        )
                                    )
                                }
                            }
                        }
                    }

                    val ip = (setting as? NetSetting)?.ip ?: ""
                    val port = (setting as? NetSetting)?.port ?: ""
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "exception" to "POSLinkSemi.initRequest() exception 7！",
                            "ip" to ip,
                            "port" to port,
                        ),
                        force = true,
                    )

                    // Reached when init did not return a usable reply and at least one lookup
                    // argument is null, which includes every nested retry. The code and message
                    // follow the same layout without the lookup text.
                    return@withContext Result.failure(
                        PaxInitException(
                            result.isSuccessful.toString(),
                            result.response()?.toString() + "#${result.message()}"
                        )
                    )

                }


            } else {
                // No terminal could be obtained at all. If all three lookup arguments are present,
                // the device address is looked up before giving up.
                sn?.let {
                    shopId?.let {
                        shopRepository?.let {
                            // 获取终端的局域网IP和端口
                            val deviceLocalIP = queryDeviceLocalIp(
                                sn,
                            )
                            val ipAddress = deviceLocalIP?.ipAddress
                            val port = deviceLocalIP?.port
                            // 若成功获取IP和端口，进行重试
                            if (null != deviceLocalIP && !TextUtils.isEmpty(ipAddress) && !TextUtils.isEmpty(
                                    port
                                )
                            ) {
                                // 更新终端的IP和端口配置
                                upsertServerPaxTerminal(
                                    shopRepository,
                                    deviceLocalIP,
                                    sn,
                                    shopId,
                                )
                                useTcpSetting(ipAddress!!, port!!)
                                // The retry passes only the context, so if the new address also
                                // yields no terminal, it ends with PaxGetTerminalInstanceException
                                // rather than another lookup.
                                return@withContext initRequest(
                                    context,
                                )
                            } else {
                                // A lookup that returns null or an empty IP or port ends here with
                                // local code "2" and the serial number in the message.
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "func" to "POSLinkSemi.initRequest",
                                        "exception" to "POSLinkSemi.initRequest() exception 5，get deviceLocalIP is null or Invalid",
                                        "sn" to sn,
                                        "shopId" to shopId,
                                        "result" to deviceLocalIP,
                                        "shopRepository" to shopRepository.toString(),
                                    ),
                                )
                                //IP获取失败
                                return@withContext Result.failure(
                                    PaxNoTerminalException(
                                        "2", StringUtils.getString(
                                            R.string.payment_terminal_get_terminal_ip_failed,
                                            "(${sn})"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }

                //获取终端信息失败
                return@withContext Result.failure(
                    PaxGetTerminalInstanceException(
                        "4", StringUtils.getString(
                            R.string.payment_terminal_get_terminal_instance_failed,
                            (setting as? NetSetting)?.let { "(${it.ip})" } ?: "")
                    )
                )

            }

        }

    }


    /**
     * 尝试获取并配置IoT POS终端的连接信息。
     *
     * @param context 应用上下文，用于获取终端设备实例。
     * @param sn 终端序列号，用于标识和获取终端的IP地址。
     * @param shopId 商家唯一标识符，用于更新商家的终端配置。
     * @param shopRepository 商家仓库，用于存取商家配置。
     * @return 返回一个Result实例，成功时包含终端的IP和端口，失败时包含异常。
     */
    suspend fun reloadServerPaxTerminal(
        context: Context,
        sn: String?,
        shopId: String?,
        shopRepository: ShopRepository?,
    ): Result<DeviceLocalIp> {
        // All three lookup arguments are required; if any is null, the method fails at once with
        // an empty PaxException. The nested retries in the credit methods rely on this to stop
        // after a single reload.
        if (null == sn || null == shopId || null == shopRepository) {
            return Result.failure(PaxException(null, null))
        }

        // 获取终端的IP和端口信息
        val deviceLocalIP = queryDeviceLocalIp(sn)
        val ipAddress = deviceLocalIP?.ipAddress
        val port = deviceLocalIP?.port

        // 如果IP或端口为空，则记录日志并返回失败
        if (null == deviceLocalIP || TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(port)) {
            // Both a null lookup result and a result with an empty IP or port are logged and
            // returned as the same empty PaxException.
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "reloadServerPaxTerminal",
                    "exception" to "get deviceLocalIP is null or Invalid",
                    "sn" to sn.toString(),
                    "shopId" to shopId.toString(),
                    "result" to deviceLocalIP,
                    "shopRepository" to shopRepository.toString(),
                ),
            )
            //IP获取失败
            return Result.failure(PaxException(null, null))
        }

        // 使用TCP设置IP和端口
        useTcpSetting(ipAddress!!, port!!)

        // useTcpSetting has just released any terminal held under a different setting. Exceptions
        // while obtaining the new terminal are ignored and leave the field as it was.
        try {
            terminal = POSLinkSemi.getInstance().getTerminal(context, setting)
        } catch (e: Throwable) {
            // 获取失败时不同步到服务器
        }

        // The server is updated only when a terminal was obtained, yet the method returns success
        // with the looked-up address either way, so callers retry even when the terminal is still
        // unreachable. The terminal obtained here stays in the field until the caller's retry
        // overwrites it.
        if (null != terminal) {
            upsertServerPaxTerminal(
                shopRepository,
                deviceLocalIP,
                sn,
                shopId,
            )
        }


        return Result.success(deviceLocalIP)
    }




    /**
     * 执行交易退款请求。
     *
     * 该函数用于处理商家对持卡人的退款操作，根据传入的参数构建退款请求，并尝试通过支付终端执行交易退款。
     * 如果初始支付终端操作失败，函数将尝试重新加载服务器的支付终端设备信息，并在可能的情况下重试退款操作。
     *
     * @param context 应用上下文，用于获取支付终端设备实例等资源。
     * @param amount 退款金额。
     * @param sn 支付终端设备的序列号。
     * @param shopId 商户ID。
     * @param shopRepository 商家仓库，用于获取商家信息。
     * @param deviceLocalIP 设备本地IP地址和端口，用于失败时的错误信息。
     * @return Result<PaxSiPayResponseModel> 包含支付响应模型或异常的Result对象。
     */
    suspend fun transactionReturn(
        context: Context,
        amount: String,
        sn: String? = null,
        shopId: String? = null,
        shopRepository: ShopRepository? = null,
        deviceLocalIP: DeviceLocalIp? = null,
    ): Result<PaxSiPayResponseModel> =
        withContext(Dispatchers.IO) {
            // 每次向终端发起请求前，都先获取一次 Terminal 对象
            terminal = POSLinkSemi.getInstance().getTerminal(context, setting)

            // Suffix for failure messages. It is filled only when deviceLocalIP comes from the
            // reload retry, giving "#ip:port".
            var ipAndPort = ""
            deviceLocalIP?.let {
                ipAndPort = "#${it.ipAddress}:${it.port}"
            }

            terminal?.let { terminal ->
                val req = DoCreditRequest()
                val amountRequest = AmountRequest()
                // The whole refund goes in the transaction amount with type RETURN. No global id
                // of an original transaction is attached to this request.
                amountRequest.transactionAmount = amount
                req.amountInformation = amountRequest

                val transType = TransactionType.RETURN
                req.transactionType = transType

                if (AppRuntimeConfig.isDevBuild) {
                    // In dev builds, a cached flag attaches a fixed test account and expiry only.
                    // Unlike doCreditRequestForTransaction, no CVV or AVS data is added.
                    val cachedAccountKey = AppCache.getBool(context, accountKey, false)
                    if (cachedAccountKey) {
                        val accountRequest = AccountRequest()
                        accountRequest.setAccount("4000000000000002")
                        accountRequest.setCardExpireDate("1229")
                        req.setAccountInformation(accountRequest)
                    }
                }

                // 强制重发交易
                val transactionBehaviorRequest = TransactionBehaviorRequest()
                // forceDuplicate "1" is sent on every return request.
                transactionBehaviorRequest.setForceDuplicate("1")
                req.transactionBehavior = transactionBehaviorRequest

                val traceInformation = TraceRequest()
                // The epoch milliseconds at build time serve as the ECR reference, so each
                // attempt, including the reload retry, gets a new reference.
                val ecrReferenceNumber: String = System.currentTimeMillis().toString()
                traceInformation.setEcrReferenceNumber(ecrReferenceNumber)
                req.setTraceInformation(traceInformation)

                // A thrown doCredit or a null transaction object gives null, which leads to the
                // reload branch.
                val refundResult = try {
                    terminal.transaction?.doCredit(req)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "doCredit RETURN catch exception 1, cause:" to e.cause.toString(),
                            "message" to e.message,
                            "amount" to amount,
                        ),
                        force = true,
                    )
                    null
                }
                removeTerminal()

                if (null != refundResult && refundResult.isSuccessful && null != refundResult.response()) {
                    try {
                        // Code 0 parsed as Int means success. Any other code, including null,
                        // becomes PaxTransactionReturnException with the terminal's code and
                        // message, and a non-numeric code throws into the catch below.
                        val result = PaxResponseConverter.convert(
                            refundResult.response(),
                            DoCreditResponse::class.java
                        )
                        // 成功
                        if (result.responseCode()?.toInt() == 0) {
                            return@withContext Result.success(toResponseModel(result))
                        } else {
                            return@withContext Result.failure(
                                PaxTransactionReturnException(
                                    result.responseCode(),
                                    result.responseMessage(),
                                )
                            )
                        }

                    } catch (e: Exception) {
                        // Parse, toInt and toResponseModel errors become
                        // PaxTransactionReturnException with local code "1".
                        e.printStackTrace()
                        Result.failure(
                            PaxTransactionReturnException(
                                "1",
                                e.message,
                            )
                        )
                    }
                } else {
                    //重连
                    val resTerminalResult = reloadServerPaxTerminal(
                        context,
                        sn,
                        shopId,
                        shopRepository,
                    )
                    // The retry passes only context, amount and the reloaded address, so a second
                    // failure cannot reload again and ends with the "#ip:port" suffix.
                    if (resTerminalResult.isSuccess) {
                        transactionReturn(
                            context,
                            amount,
                            deviceLocalIP = resTerminalResult.getOrNull()
                        )
                    } else {
                        // A null refundResult makes the message the text "null" followed by the
                        // suffix.
                        Result.failure(
                            PaxTransactionReturnException(
                                "1",
                                refundResult?.message() + ipAndPort
                            )
                        )
                    }

                }
            } ?: run {

                //重连
                val resTerminalResult = reloadServerPaxTerminal(
                    context,
                    sn,
                    shopId,
                    shopRepository,
                )
                // getTerminal returned null; this uses the same single reload and retry as a
                // failed call.
                if (resTerminalResult.isSuccess) {
                    transactionReturn(
                        context,
                        amount,
                        deviceLocalIP = resTerminalResult.getOrNull()
                    )
                } else {
                    // Local code "2". The suffix is filled only on the nested retry.
                    Result.failure(
                        PaxNoTerminalException(
                            "2",
                            StringUtils.getString(R.string.payment_terminal_get_terminal_failed) + ipAndPort
                        )
                    )
                }
            }
        }

    /**
     * 执行交易撤销请求。
     *
     * 根据传入的交易类型、原交易全局唯一id及金额构建请求，并通过支付终端执行。
     * 如果获取终端或执行失败，将重新加载服务器的支付终端设备信息，并在可能的情况下重试。
     *
     * @param context 应用上下文，用于获取支付终端设备实例。
     * @param transType 交易类型索引。
     * @param globalUid 原交易的全局唯一id。
     * @param amount 交易金额。
     * @param tipAmount 小费金额。
     * @param sn 支付终端设备的序列号。
     * @param shopId 商户ID。
     * @param shopRepository 商家仓库。
     * @param deviceLocalIP 设备本地IP地址和端口，用于失败时的错误信息。
     * @return Result<PaxSiPayResponseModel> 包含支付响应模型或异常的Result对象。
     */
    suspend fun transactionVoid(
        context: Context,
        transType: String = "16",
        globalUid: String? = null,
        amount: String? = null,
        tipAmount: String? = null,
        sn: String? = null,
        shopId: String? = null,
        shopRepository: ShopRepository? = null,
        deviceLocalIP: DeviceLocalIp? = null,
    ): Result<PaxSiPayResponseModel> {

        // Builds a void or other credit request of the type given by the transType index (default
        // "16"), linked to the original by globalUid, with optional amount and tip. Replies are
        // mapped by code, and the address is reloaded once when no terminal is obtained or the
        // call fails.
        return withContext(Dispatchers.IO) {
            // 每次向终端发起请求前，都先获取一次 Terminal 对象
            terminal = POSLinkSemi.getInstance().getTerminal(context, setting)

            var ipAndPort = ""
            deviceLocalIP?.let {
                ipAndPort = "#${it.ipAddress}:${it.port}"
            }

            terminal?.let { terminal ->

                // 交易类型为 38 且金额为 0 时不发起请求
                if (transType == "38" && amount != null && amount == "0") {
                    // Type "38" with an amount of exactly "0" is rejected before any request,
                    // releasing the terminal first and returning local code "3". Other texts such
                    // as "0.00", or a null amount, are sent as usual.
                    removeTerminal()
                    return@withContext Result.failure(
                        PaxNotSupportAdjustZeroException(
                            "3",
                            StringUtils.getString(R.string.transaction_void_only_partial_refunds)
                        )
                    )
                }

                val doCreditReq = DoCreditRequest()
                // The type string is resolved by TransactionType.getValueByIndex, as in
                // doCreditRequestForTransaction.
                doCreditReq.transactionType = TransactionType.getValueByIndex(transType)

                // Amount information is attached only when the amount or the tip is non-empty, and
                // each field is set only from its own non-empty value. For example, a null amount
                // with tipAmount "300" sends a request holding only the tip.
                if (!amount.isNullOrEmpty() || !tipAmount.isNullOrEmpty()) {
                    val amountRequest = AmountRequest()
                    if (!amount.isNullOrEmpty()) {
                        amountRequest.transactionAmount = amount
                    }
                    if (!tipAmount.isNullOrEmpty()) {
                        amountRequest.tipAmount = tipAmount
                    }
                    doCreditReq.amountInformation = amountRequest
                }

                //流水号类型
                val traceInformation = TraceRequest()
                // The ECR reference is the current epoch milliseconds, and globalUid is added only
                // when non-null, so a void without it carries no link to an earlier transaction.
                val ecrReferenceNumber: String = System.currentTimeMillis().toString()
                traceInformation.setEcrReferenceNumber(ecrReferenceNumber)
                if (null != globalUid) {
                    //写入全局唯一id
                    traceInformation.setGlobalUid(globalUid)
                }
                doCreditReq.traceInformation = traceInformation

                // A thrown doCredit or a null transaction object gives null and leads to the
                // reload branch.
                val doCreditResult = try {
                    terminal.transaction?.doCredit(doCreditReq)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtils.writeLog(
                        "PAX",
                        mapOf(
                            "doCredit $transType catch exception 1, cause:" to e.cause.toString(),
                            "message" to e.message,
                            "tipsAmount" to tipAmount,
                        ),
                        force = true,
                    )
                    null
                }
                removeTerminal()

                if (null != doCreditResult && doCreditResult.isSuccessful && null != doCreditResult.response()) {
                    try {
                        // Code 0 is success. Code 100023 keeps the terminal's message, while
                        // 100003 and every other code, including null, replace it with the
                        // localized text about tips not being supported. A non-numeric code throws
                        // into the catch.
                        val result = PaxResponseConverter.convert(
                            doCreditResult.response(),
                            DoCreditResponse::class.java
                        )

                        // 成功
                        if (result.responseCode()?.toInt() == 0) {
                            Result.success(
                                toResponseModel(result)
                            )
                        }
                        else if (result.responseCode()?.toInt() == 100023) {
                            Result.failure(
                                Pax100023ErrorException(
                                    result.responseCode(), result.responseMessage(),
                                )
                            )
                        }
                        else if (result.responseCode()?.toInt() == 100003) {
                            Result.failure(
                                Pax100003ErrorException(
                                    result.responseCode(),
                                    StringUtils.getString(R.string.transaction_void_not_support_tips),
                                )
                            )
                        }
                        //其他情况
                        else {
                            Result.failure(
                                PaxTransactionVoidException(
                                    result.responseCode(),
                                    StringUtils.getString(R.string.transaction_void_not_support_tips),
                                )
                            )
                        }

                    } catch (e: Exception) {
                        // Parse, toInt and toResponseModel errors become
                        // PaxTransactionVoidException with local code "1".
                        e.printStackTrace()
                        Result.failure(
                            PaxTransactionVoidException(
                                "1",
                                e.message
                            )
                        )
                    }
                } else {
                    //重连
                    val resTerminalResult = reloadServerPaxTerminal(
                        context,
                        sn,
                        shopId,
                        shopRepository,
                    )
                    if (resTerminalResult.isSuccess) {
                        // The retry carries type, global id, amounts and the reloaded address but
                        // not the lookup arguments, so it cannot reload again.
                        transactionVoid(
                            context,
                            transType,
                            globalUid,
                            amount,
                            tipAmount,
                            deviceLocalIP = resTerminalResult.getOrNull(),
                        )
                    } else {
                        // A null doCreditResult makes the message the text "null" followed by the
                        // "#ip:port" suffix.
                        Result.failure(
                            PaxTransactionVoidException(
                                "1",
                                doCreditResult?.message() + ipAndPort
                            )
                        )
                    }

                }
            } ?: run {

                //重连
                val resTerminalResult = reloadServerPaxTerminal(
                    context,
                    sn,
                    shopId,
                    shopRepository,
                )
                if (resTerminalResult.isSuccess) {
                    // getTerminal returned null; this path uses the same single reload and retry.
                    transactionVoid(
                        context,
                        transType,
                        globalUid,
                        amount,
                        tipAmount,
                        deviceLocalIP = resTerminalResult.getOrNull(),
                    )
                } else {
                    // Local code "2", with the suffix filled only on the nested retry.
                    Result.failure(
                        PaxNoTerminalException(
                            "2",
                            StringUtils.getString(R.string.payment_terminal_get_terminal_failed) + ipAndPort
                        )
                    )
                }
            }

        }

    }

    /**
     * Sends the looked-up address to the shop server as a third-party terminal record of type
     * "pax_si" for shopId and sn, with the IP as ecr and the port as posId. The locally saved
     * payment terminal config is updated only after the server accepts the record. A server
     * failure is only logged, so callers carry on whether or not the sync worked.
     */
    suspend fun upsertServerPaxTerminal(
        shopRepository: ShopRepository,
        deviceLocalIP: DeviceLocalIp,
        sn: String,
        shopId: String,
    ) {

        val ip = deviceLocalIP.ipAddress
        val port = deviceLocalIP.port

        //同步到商户的后台服务
        val upsertResult = shopRepository.upsertThirdPartyTerminal(
            ThirdPartyTerminalItemModel(
                shopId = shopId,
                ecr = ip,
                type = "pax_si",
                ext2 = "payments_hub",
                posId = port,
                sn = sn,
                nullable = listOf(
                    "ip",
                    "port",
                )
            )
        )

        if (upsertResult.isSuccess) {
            //同步更新本地的IP和端口信息
            shopRepository.getPaymentTerminalConfig()?.apply {
                // The local config is changed only when its serial matches, so an address looked
                // up for one device never overwrites the saved config of another.
                if (this.sn == sn) {
                    this.port = deviceLocalIP.port
                    this.ip = deviceLocalIP.ipAddress
                    shopRepository.savePaymentTerminalConfig(this)
                }
            }
        }

        // Any failure from the server call is logged with serial, IP and port. Nothing is thrown
        // or returned to the caller.
        upsertResult.exceptionOrNull()?.let {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "Err Msg" to "upsertServerPaxTerminal failed!",
                    "sn" to sn.toString(),
                    "ip" to deviceLocalIP.ipAddress,
                    "port" to deviceLocalIP.port,
                ),
                force = true,
            )
        }
    }

}
