/*
 * Drives one label printer, either a Brother printer opened through PrinterConnector or a TSPL
 * printer reached through a UsbPortSession, chosen by printerInfo.brandName. print() rejects a
 * task whose id completed recently or is already waiting, adds it to pendingTasks and starts a
 * single print coroutine on a one-thread dispatcher. That coroutine first makes sure the printer
 * is connected, then moves tasks one at a time into the one-slot printQueue and calls write(),
 * which takes the brand-specific path and makes up to three attempts per print. Success records
 * the task in cacheCompleteMap and reports it to PrinterStatusManager; failure requeues the task
 * after a delay, and socket-type errors first tear the connection down so the next run reconnects.
 */
package label

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.brother.sdk.lmprinter.GetStatusError
import com.brother.sdk.lmprinter.MediaInfo
import com.brother.sdk.lmprinter.OpenChannelError
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.exception.PrinterException
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import app.printer4.PrinterConnector
import host.ChannelOpenResult
import net.obnelia.PrinterDriver
import okhttp3.internal.threadFactory
import printer.settings.BrotherPrintSettings
import printer.settings.ImagePrintSettingsAdapter
import printer.settings.PtPrintSettingsAdapter
import printer.settings.QlPrintSettingsAdapter
import com.brother.sdk.lmprinter.setting.PrintSettings
import com.brother.sdk.lmprinter.setting.PJPrintSettings
import com.brother.sdk.lmprinter.setting.RJPrintSettings
import com.brother.sdk.lmprinter.setting.TDPrintSettings
import tspl.TsplConnection
import tspl.UsbDeviceUtils
import tspl.UsbPortSession

/**
 * Connection state lives in mutable fields shared by the caller's thread, the IO scope and the
 * print dispatcher: brotherResult, cachedPrintSettings and mediaInfo serve the Brother path, while
 * tsplSession and connection serve the TSPL path; channelId and connectInfo hold the type code and
 * address of the last successful connect.
 */
class TagPrinter(val printerInfo: PrinterInfoModel) : PrinterConnection {

    /**
     * tspl 连接对象
     */
    private var connection: TsplConnection? = null

    /**
     * brother 连接返回
     */
    private var brotherResult: ChannelOpenResult? = null

    /**
     * brother 打印机属性
     */
    private var cachedPrintSettings: PrintSettings? = null

    /**
     * brother Media信息
     */
    private var mediaInfo: MediaInfo? = null

    /**
     * TspL 连接对象
     */
    private var tsplSession: UsbPortSession? = null

    /**
     * 通道ID
     */
    private var channelId: Int? = null

    /**
     * 连接Info
     */
    private var connectInfo: String? = null

    /**
     * 打印任务
     */
    private var printJob: Job? = null

    /**
     * 最大连接次数
     */
    private val maxRetries = 3

    /**
     * tag状态
     */
    @Volatile
    private var status: PrinterStatus = PrinterStatus.disconnected

    /**
     * 单次打印最大次数
     */
    private val printLimit = 80

    /**
     * 连接次数
     */
    private var reconnectCount = 0

    /**
     * 打印次数
     */
    private var printCount = 0


    /**
     * Receives connection status changes from updateStatus and completed task ids from
     * recordPrintTask.
     */
    private val statusManager = PrinterStatusManager.instance
    /**
     *  全局协程
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     *  queue 打印队列
     */
    private val printQueue = ArrayBlockingQueue<PrintDataModel>(1)
    /**
     *  mutableList tasks队列
     */
    private val pendingTasks = CopyOnWriteArrayList<PrintDataModel>()
    /**
     *  mutex 锁
     */
    private val writeMutex = Mutex()

    /**
     * Completed tasks keyed by the millisecond time they finished; print and startPrint scan its
     * values to drop an id that already printed, and the init loop prunes keys older than two
     * minutes.
     */
    private val cacheCompleteMap = ConcurrentHashMap<Long, PrintDataModel>()

    /**
     * A single thread backs this dispatcher, so the print loop and the soft reconnect scheduled by
     * onPrintComplete can interleave only at suspension points and never run on two threads at
     * once; the thread is named after the printer sn.
     */
    private val dispatcher = Executors.newFixedThreadPool(
        1,
        threadFactory(printerInfo.sn, false)
    ).asCoroutineDispatcher()


    /**
     *  mutex 互斥锁
     */
    private val connectMutex = Mutex()
    /**
     * 定时器：每分钟清理一次缓存中超过 2 分钟的task（仅在队列为空时）
     */
    init {
        scope.launch {
            while (true) {
                // Pruning is skipped while any task is pending or queued, so during a busy period
                // an entry can outlive two minutes and still block a duplicate id.
                if (cacheCompleteMap.isNotEmpty() && pendingTasks.isEmpty() && printQueue.isEmpty()) {
                    val now = System.currentTimeMillis()
                    // Keys are completion timestamps: with now at 200,000 ms, an entry stored at
                    // 70,000 ms (130 s old) is removed, while one stored at 90,000 ms (110 s old)
                    // stays until a later pass. With the 60 s delay, an idle entry lasts between
                    // two and about three minutes.
                    val keysToRemove = cacheCompleteMap.keys.filter { now - it > 2 * 60 * 1000 }
                    keysToRemove.forEach { cacheCompleteMap.remove(it) }
                }
                delay(60_000L)
            }
        }
    }
    /**
     * 当前状态
     */
    fun getStatus2(): PrinterStatus = status
    // =================================================================================
    // 1. 基础交互方法
    // =================================================================================

    /**
     * 只要队列中还有tasks，就返回 true
     */
    override fun isConnected(): Boolean {
        // Reports queued work, not the link: true while any task waits in pendingTasks or occupies
        // printQueue, even when status is disconnected, and false on an idle but connected
        // printer.
        return pendingTasks.isNotEmpty() || printQueue.isNotEmpty()
    }

    override fun getStatus(): PrinterStatus {
        return status
    }

    override fun print(data: PrintDataModel) {
        LogUtils.i("${printerInfo.brandName} tag printer ---- add task ${data.printerTaskId}")
        // 时间去重：检查最近 2 分钟的完成记录中，有没有这个 ID
        val existsInHistory = cacheCompleteMap.values.any { it.printerTaskId == data.printerTaskId }
        // Only tasks with a non-empty id are ever cached (see cacheCompletedTask), so a task
        // without an id never matches here.
        if (existsInHistory) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- task already completed recently, skipped")
            return
        }
        // 队列去重：检查“待打印”和“正在打印”中，有没有这个 ID
        val existsInPending = pendingTasks.any { it.printerTaskId == data.printerTaskId }
        val existsInQueue = printQueue.any { it.printerTaskId == data.printerTaskId }

        // Ids are compared with ==, so a task with a null id counts as a duplicate of another
        // null-id task that is still pending or queued.
        if (!existsInPending && !existsInQueue) {
            // 检查全部通过，加入待打印队列
            pendingTasks.add(data)
            // Each newly accepted task gives handleConnectFail a fresh budget of maxRetries
            // reconnect attempts.
            reconnectCount = 0
            // If a print job is already running, startPrint returns at once and that job's loop
            // picks up the new task.
            startPrint()
        } else {
            LogUtils.i("${printerInfo.brandName} tag printer ---- task already in queue or processing, duplicate skipped")
        }
    }

    override fun disconnect() {
        // Cancelling printJob comes first so the print loop stops before the channel and session
        // it uses are closed; this also cancels a job that is waiting on a connect or is in the
        // middle of a write.
        printJob?.cancel()
        // Passing true also drops the stored Brother result, settings and media info, so the next
        // connect opens a fresh channel instead of reusing the old one.
        closeChannel(true)
        try {
            tsplSession?.close()
        } catch (e: Exception) { }

        tsplSession = null
        connection = null
        updateStatus(PrinterStatus.disconnected)
        // Resets the count behind the soft reconnect in onPrintComplete; pendingTasks and
        // printQueue are left as they are.
        printCount = 0
    }

    // =================================================================================
    // 2. 连接逻辑
    // =================================================================================

    fun connect(timeout: Long, onSuccess: (() -> Unit), onFail: ((Exception) -> Unit)) {
        try {
            var sn = ""
            var connectType = 0
            // Maps the connection type to the integer code passed to the SDK or session: usb 1,
            // bluetooth 2, lan 3. Bluetooth and LAN use printerInfo.sn as the address directly.
            when(printerInfo.connectType){
                PrinterConnectType.bluetooth -> {
                    connectType = 2
                    sn = printerInfo.sn
                }
                PrinterConnectType.lan -> {
                    connectType = 3
                    sn = printerInfo.sn
                }
                PrinterConnectType.usb -> {
                    connectType = 1
                    // For USB, printerInfo.sn is parsed into a vendor and product id pair; the
                    // address becomes the device name of the matching attached device, or empty if
                    // none is found.
                    val (vendorId, productId) = printerInfo.sn.parseIntPair()
                    val usbDevice = UsbPrinterFinder().findDevice(vendorId, productId)
                    sn = usbDevice?.deviceName ?: ""
                }
                else -> {
                    // Any other type leaves sn empty, so the blank check below fails the connect.
                    connectType = 0
                }
            }
            // 检查参数
            if (sn.isBlank()) {
                onFail(PrinterException("Printer sn cannot be blank"))
                return
            }
            if(printerInfo.connectType == PrinterConnectType.usb){
                val context = Utils.getApp()
                UsbPrinterPermission.requestUsbPermission(context)
            }

            // The brand check is an exact, case-sensitive match; every other brand goes through
            // the TSPL path.
            if (printerInfo.brandName == "brother") {
                checkBrotherConnection(connectType, sn, onSuccess, onFail)
            } else {
                tsplConnect(connectType, sn, onSuccess, onFail)
            }
        } catch (e: Exception) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- connect exception", e)
            // Exceptions raised before a callback fires are passed to onFail rather than thrown to
            // the caller.
            onFail(e)
        }
    }

    private fun checkBrotherConnection(
        connectType: Int,
        sn: String,
        onSuccess: (() -> Unit),
        onFail: ((Exception) -> Unit)
    ) {
        // Reuses the open Brother channel when its driver still reports NoError; a null
        // brotherResult yields null here and falls through to a full reconnect.
        val status = brotherResult?.driver?.status?.statusError?.errorCode
        if (status == GetStatusError.ErrorCode.NoError) {
            onSuccess()
        } else {
            realConnectBrother(connectType, sn, onSuccess, onFail)
        }
    }

    private fun tsplConnect(connectType: Int, sn: String, onSuccess: () -> Unit, onFail: (Exception) -> Unit) {
        try {
            // A TSPL connect always starts from a closed session, even if the previous one is
            // still open; errors while closing are ignored.
            tsplSession?.close()
        } catch (e: Exception) { }
        connection = null
        tsplSession = null
        realConnectTspl(connectType, sn, onSuccess, onFail)
    }

    private fun realConnectTspl(
        connectType: Int,
        sn: String,
        onSuccess: (() -> Unit),
        onFail: ((Exception) -> Unit)
    ) {
        try {
            val context = Utils.getApp()
            UsbDeviceUtils.initialize(context)
            // The session is picked by the same type code computed in connect, and the outcome
            // arrives through the open callback below.
            tsplSession = UsbDeviceUtils.getSession(connectType)

            tsplSession?.open(sn) { errorCode, errorMessage, resultJson ->
                handleConnectCallback(sn, connectType, onSuccess, onFail, errorCode, errorMessage, resultJson)
            }
        } catch (e: Exception) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- connect exception", e)
            disconnect()
            onFail(e)
        }
    }

    private fun handleConnectCallback(
        connectInfo: String,
        connectType: Int,
        onSuccess: (() -> Unit),
        onFail: ((Exception) -> Unit),
        errorCode: Int,
        errorMessage: String?,
        resultJson: String?
    ) {
        // Only errorCode 0 counts as success; the session is then wrapped in the TsplConnection
        // that write() requires.
        if (errorCode == 0) {
            this.connection = TsplConnection(this.tsplSession)
            this.connectInfo = connectInfo
            // channelId holds the connection type code on the TSPL path.
            this.channelId = connectType
            LogUtils.i("${printerInfo.brandName} tag printer ---- connect success")
            onSuccess()
        } else {
            LogUtils.i("${printerInfo.brandName} tag printer ---- connect fail, code=$errorCode")
            // disconnect also cancels printJob, so a job waiting in startPrint is abandoned; the
            // retry path in handleConnectFail starts a new one through startPrint.
            disconnect()
            onFail(PrinterException("TSPL Connect fail, code=$errorCode"))
        }
    }

    private fun realConnectBrother(
        channelId: Int,
        connectInfo: String,
        onSuccess: (() -> Unit),
        onFail: ((Exception) -> Unit)
    ) {
        try {
            val application = Utils.getApp()
            // openChannel returns its result directly, so onSuccess or onFail has already been
            // called by the time this method returns.
            val result = PrinterConnector.openChannel(application, channelId, connectInfo)

            // Both the channel open and the printer status must report NoError. cachedPrintSettings is
            // reset so that settings are resolved again for the newly connected model.
            if (result.channelError.errorCode == OpenChannelError.ErrorCode.NoError) {
                if (result.driver.status.statusError.errorCode == GetStatusError.ErrorCode.NoError) {
                    this.brotherResult = result
                    this.connectInfo = connectInfo
                    this.channelId = channelId
                    this.cachedPrintSettings = null
                    // mediaInfo is read once per connect and later handed to
                    // LabelPrinter.printLabel.
                    this.mediaInfo = result.driver.status.printerStatus.getMediaInfo()
                    onSuccess()
                } else {
                    disconnect()
                    onFail(PrinterException("Brother status fail"))
                }
            } else {
                disconnect()
                onFail(PrinterException("Brother Connect fail"))
            }
        } catch (e: Exception) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- realConnectBrother exception")
            disconnect()
            onFail(e)
        }
    }

    // =================================================================================
    // 3. 打印请求队列 (Ticket -> write)
    // =================================================================================

    private fun startPrint() {
        // At most one print job runs at a time: a live job is left to drain pendingTasks, and only
        // a finished or cancelled one is replaced.
        if (printJob?.isActive == true) return
        printJob?.cancel()
        printJob = scope.launch(dispatcher) {
            // 先检查状态
            val isConnected = suspendCancellableCoroutine<Boolean> { cont ->
                checkPrintConnectStatus(
                    onFail = {
                        if (cont.isActive) cont.resume(false)
                    },
                    onSuccess = {
                        if (cont.isActive) cont.resume(true)
                    }
                )
            }

            // When reconnect attempts run out the job ends, and tasks stay in pendingTasks until a
            // later print() or requeue calls startPrint.
            if (!isConnected) return@launch

            // 开始处理数据

            while (pendingTasks.isNotEmpty()) {
                val data = pendingTasks.firstOrNull() ?: break

                val isDuplicateInHistory = cacheCompleteMap.values.any { it.printerTaskId == data.printerTaskId }

                // 如果历史里有，说明这单已经打印过了，移除并跳过
                if (isDuplicateInHistory) {
                    pendingTasks.remove(data)
                    continue
                }


                // The task leaves pendingTasks before it is offered, so from here it is found only
                // in printQueue, which is where print() and handlePrintException look for it.
                pendingTasks.remove(data)
                // printQueue has one slot; a failed task left there by handlePrintException holds
                // it until the delayed poll, so this offer can block the only print thread for up
                // to 5 s.
                val offered = printQueue.offer(data, 5, TimeUnit.SECONDS)
                if (offered) {
                    // write() returns only after the print has succeeded or failed, so tasks print
                    // strictly one after another.
                    write()
                } else {
                    // On timeout the slot is emptied and this task returns to the head of
                    // pendingTasks, so the next pass offers it again.
                    printQueue.clear()
                    pendingTasks.add(0, data)
                }
            }
        }
    }

    private suspend fun write() {
        // writeMutex keeps a write from overlapping the soft reconnect that onPrintComplete
        // schedules under the same lock.
        writeMutex.withLock {
            try {
                // Reads without removing. onPrintComplete clears the entry and
                // handlePrintException polls it.
                val data = printQueue.firstOrNull() ?: return
                // A task whose customData is not a TagPrinterDataModel is dropped without a retry
                // or a completion report.
                val tagPrinterDataModel = data.customData as? TagPrinterDataModel ?: run {
                    printQueue.clear()
                    return
                }

                if (printerInfo.brandName == "brother") {
                    val brotherRes = brotherResult ?: return handlePrintException(PrinterException("Brother not connected"))

                    // Only the stored channel result is checked here; the printer status is not
                    // queried again before printing.
                    val isNoError = brotherRes.channelError.errorCode == OpenChannelError.ErrorCode.NoError
                    if (isNoError) {
                        brotherPrinterWrite(brotherRes.driver, data, tagPrinterDataModel)
                    } else {
                        handlePrintException(PrinterException("Brother channel error"))
                    }
                } else {
                    val conn = connection ?: return handlePrintException(PrinterException("TSPL not connected"))
                    tsplPrinterWrite(conn, data, tagPrinterDataModel)
                }
            } catch (e: Exception) {
                LogUtils.i("${printerInfo.brandName} tag printer ---- write Exception", e)
                // Exceptions thrown inside either brand path end up in handlePrintException, which
                // decides whether to reconnect and then requeues the task.
                handlePrintException(e)
            }
        }
    }

    // =================================================================================
    // 4. 各自品牌的打印 (Driver Action)
    // =================================================================================

    private suspend fun brotherPrinterWrite(driver: PrinterDriver, data: PrintDataModel, tagPrinterDataModel: TagPrinterDataModel) {
        // With no settings for the model, nothing is printed and the task goes to handlePrintException.
        val printSettings = resolvePrintSettings(driver)
            ?: return handlePrintException(PrinterException("Brother print settings unavailable"))
        // 同步等待打印结果
        val printSuccess = retryPrint { onSuccess, onFail ->
            LabelPrinter.printLabel(
                driver = driver,
                info = mediaInfo,
                printSettings = printSettings,
                data = tagPrinterDataModel,
                onSuccess = {
                    onSuccess()
                },
                onFailure = {
                    LogUtils.i("${printerInfo.brandName} tag printer ---- Brother print failed (error code)")
                    onFail()
                }
            )
        }
        // A false result means three attempts failed or timed out, about a minute of waiting at
        // worst (see retryPrint).
        if (printSuccess) {
            onPrintComplete(data)
        } else {
            handlePrintException(PrinterException("Brother Print failed after all retries"))
        }
    }

    private suspend fun tsplPrinterWrite(conn: TsplConnection, data: PrintDataModel, tagPrinterDataModel: TagPrinterDataModel) {

        // The print mode is read again on every attempt, inside the retried block.
        val printSuccess = retryPrint { onSuccess, onFail ->
            // 根据打印模式决定是否使用图片打印
            val printerMode = printerInfo.printerMode

            // printerMode forces the renderer: "bitmap" prints an image, "text" prints text, and
            // any other value leaves the choice to TagLabelPrinter.isComplexScriptLocale().
            val isComplexScript = when (printerMode) {
                "bitmap" -> true
                "text"   -> false
                else -> {
                    TagLabelPrinter.isComplexScriptLocale()
                }
            }
            if (isComplexScript) {
                // 使用图片打印
                TagLabelPrinter.printTagAsBitmap(
                    tsplPrinter = conn,
                    data = tagPrinterDataModel,
                    onSuccess = {
                        // 打印完成了
                        onSuccess()
                    },
                    onError = {
                        LogUtils.i("${printerInfo.brandName} tag printer ---- TSPL bitmap print failed")
                        onFail()
                    }
                )
            } else {
                // 使用普通文本打印
                TagLabelPrinter.printTagText(
                    tsplPrinter = conn,
                    data = tagPrinterDataModel,
                    onSuccess = {
                        onSuccess()
                    },
                    onError = {
                        LogUtils.i("${printerInfo.brandName} tag printer ---- TSPL print failed")
                        onFail()
                    }
                )
            }
        }

        // 执行后续逻辑 (成功->完成, 失败->异常处理)
        if (printSuccess) {
            onPrintComplete(data)
        } else {
            // 经过重试全部失败，触发异常处理流程
            handlePrintException(PrinterException("TSPL Print failed after all retries"))
        }
    }

    // =================================================================================
    // 5. 核心逻辑与回调处理 (Universal Logic)
    // =================================================================================

    /**
     * 打印完成后的回调 (无论是 TSPL 还是 Brother)
     */
    private fun onPrintComplete(data: PrintDataModel) {
        // Caching happens before the queue is cleared, so a resubmission of the same id is
        // rejected either as queued or as recently completed, with no gap between the two checks.
        cacheCompletedTask(data) // 记账
        LogUtils.i("${printerInfo.brandName} tag printer ---- print complete: ${data.printerTaskId}")
        // 1. 通知状态管理
        recordPrintTask(data.printerTaskId ?: "", printerInfo.sn)

        // 2. 清理当前队列
        printQueue.clear()

        // 3. 检查是否需要强制重启连接
        val limit = printLimit
        // printCount grows only on success and is reset by disconnect and by the soft reconnect;
        // with printLimit 80 the eightieth successful print triggers the reconnect below.
        printCount++

        if (limit > 0 && printCount >= limit) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- $printLimit prints reached, soft reconnect")
            // Runs on the print dispatcher under writeMutex, so the next write waits for it.
            scope.launch(dispatcher) { writeMutex.withLock {
                // false closes the Brother driver but keeps brotherResult and the cached settings;
                // on TSPL it does nothing, and connect then replaces the session itself.
                closeChannel(false) // 软断开
                delay(800)
                // 重新连接
                connect(
                    timeout = 0L,
                    onSuccess = {},
                    onFail = {}
                )

                // The count resets whether or not the reconnect worked, since both callbacks
                // passed to connect are empty.
                printCount = 0
            } }
        } else {
            // 4. 在打印线程上等待 300ms
            scope.launch(dispatcher) {
                delay(300)
            }
        }
    }

    fun recordPrintTask(taskId: String?, printSn : String) {
        // Forwards a completion to the shared status manager; onPrintComplete passes an empty
        // string when the task has no id.
        statusManager.printComplete(taskId = taskId, printSn = printSn)
    }

    /**
     * 处理打印异常
     */
    private fun handlePrintException(e: Exception) {
        // 针对 Socket 断开或 IO 错误进行重连策略

        // 如果是 IOException 或者消息包含 "read failed"，关闭通道准备重连
        val isSocketError = e is IOException || (e.message?.contains("read failed", ignoreCase = true) == true)
        // Matches any IOException, subclasses included, or any message containing "read failed" in
        // any case; other errors leave the connection and status unchanged.
        if (isSocketError) {
            LogUtils.i("${printerInfo.brandName} tag printer ---- socket error, reconnecting...")
            // disconnect sets status to disconnected, so the next startPrint goes through a full
            // connect.
            disconnect() // 这里的 disconnect 内部处理类型调用 closeChannel
        }

        // Runs on the IO scope, not the print dispatcher. Until this poll the failed task keeps
        // printQueue's only slot, which also keeps print() from accepting a duplicate of it.
        scope.launch {
            delay(1500)
            val data = printQueue.poll()
            if (data != null) {
                // The task goes back to the head of pendingTasks unless an entry with the same id
                // is already pending.
                if (pendingTasks.none { it.printerTaskId == data.printerTaskId }) {
                    pendingTasks.add(0, data)
                }
                startPrint() // 重试
            }
        }
    }

    // =================================================================================
    // 6. 连接失败处理
    // =================================================================================

    private fun handleConnectFail(e: Exception, onFail: (Exception) -> Unit, onSuccess: () -> Unit) {
        // The counter is shared and reset only by print(); with maxRetries 3 the waits are 3 s, 4
        // s and 5 s, and the fourth consecutive failure goes to onFail.
        if (++reconnectCount <= maxRetries) {
            scope.launch {
                delay(reconnectCount * 1000L + 2000L)
                // The success path calls both onSuccess and startPrint: a still-waiting job is
                // resumed by onSuccess and startPrint returns at its guard, while a job cancelled
                // by a failed connect's disconnect is replaced by a new one.
                checkPrintConnectStatus(onFail) {
                    onSuccess()
                    startPrint()
                }
            }
        } else {
            onFail(e)
        }
    }

    // =================================================================================
    // 工具方法
    // =================================================================================

    private fun cacheCompletedTask(data: PrintDataModel) {
        // Tasks with a null or empty id are never cached, so they are never skipped as recently
        // completed.
        val taskId = data.printerTaskId
        // 没有 ID 的任务不缓存
        if (taskId.isNullOrEmpty()) return
        // 使用当前系统时间戳作为 Key
        cacheCompleteMap[System.currentTimeMillis()] = data

    }

    fun notifyStatusManager(printerInfo: PrinterInfoModel, status: PrinterStatus) {
        statusManager.updateConnectStatus(printerInfo, status)
    }

    private fun updateStatus(status: PrinterStatus) {
        // status is volatile and written from callbacks on several threads; each change is also
        // pushed to the status manager.
        this.status = status
        LogUtils.i("${printerInfo.brandName} tag printer ---- updateStatus $status")
        notifyStatusManager(printerInfo, status)
    }

    fun checkPrintConnectStatus(onFail: (Exception) -> Unit, onSuccess: () -> Unit) {
        scope.launch {
            // When status already reads connected, onSuccess runs without contacting the printer;
            // only disconnect sets status back to disconnected.
            if (status == PrinterStatus.connected) {
                onSuccess()
                return@launch
            }
            // connectMutex keeps concurrent checks from running connect at the same time; the lock
            // covers connect and any callback it invokes before returning.
            connectMutex.withLock {
                connect(
                    timeout = 0L,
                    onSuccess = {
                        updateStatus(PrinterStatus.connected)
                        onSuccess()
                    },
                    onFail = { e -> handleConnectFail(e, onFail, onSuccess) }
                )
            }
        }
    }

    private fun resolvePrintSettings(driver: PrinterDriver?): PrintSettings? {
        // Settings are cached per connection; realConnectBrother and closeChannel(true) clear the
        // cache.
        if (cachedPrintSettings != null) {
            return cachedPrintSettings
        }
        val context = Utils.getApp()
        // Without a driver or a reported model there is nothing to resolve and null is returned,
        // which brotherPrinterWrite treats as a failed task.
        val model = driver?.status?.printerStatus?.getModel() ?: return null
        val modelName = model.name
        // The model name prefix picks the adapter: a name starting with "RJ" wraps RJPrintSettings
        // in ImagePrintSettingsAdapter. An unknown prefix yields null, which is not cached, so it
        // is resolved again on the next print.
        val settingsHolder = when {
            modelName.startsWith("PJ") -> ImagePrintSettingsAdapter(context, model, PJPrintSettings(model))
            modelName.startsWith("MW") -> BrotherPrintSettings(context, model)
            modelName.startsWith("RJ") -> ImagePrintSettingsAdapter(context, model, RJPrintSettings(model))
            modelName.startsWith("QL") -> QlPrintSettingsAdapter(context, model)
            modelName.startsWith("TD") -> ImagePrintSettingsAdapter(context, model, TDPrintSettings(model))
            modelName.startsWith("PT") -> PtPrintSettingsAdapter(context, model)
            else -> null
        }
        // Every entry of the adapter's settingsMap is applied through setSetting before
        // printSettings is read from it.
        settingsHolder?.let { adapter ->
            adapter.settingsMap.forEach { (key, value) ->
                adapter.setSetting(key, value)
            }
        }

        cachedPrintSettings =
            settingsHolder?.printSettings
        return cachedPrintSettings
    }

    private fun closeChannel(otherClose: Boolean) {
        // Only Brother has a channel to close here; for TSPL this method does nothing, and callers
        // close the session themselves.
        if (printerInfo.brandName == "brother") {
            try {
                brotherResult?.driver?.close()
            } catch (e: Exception) {
                LogUtils.i("${printerInfo.brandName} tag printer ---- closeChannel failed", e)
            }
            if (otherClose) {
                brotherResult = null
                cachedPrintSettings = null
                mediaInfo = null
            }
        }
    }

    /**
     * 重试打印
     */
    private suspend fun retryPrint(
        block: (onSuccess: () -> Unit, onFailed: () -> Unit) -> Unit
    ): Boolean {
        var attempts = 0
        // With maxRetries 3, a 20 s timeout per attempt and a 2 s pause after each failure,
        // including the last, a print that never answers costs about 66 s before false is
        // returned.
        while (attempts < maxRetries) {
            attempts++
            LogUtils.i("${printerInfo.brandName} tag printer ---- print attempt $attempts")

            // 等待打印结果
            val isSuccess = withTimeoutOrNull(20_000L) {
                // A callback that arrives after the timeout finds the continuation cancelled and
                // is ignored by the isActive checks; a second callback within one attempt is
                // ignored the same way.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    try {
                        block(
                            // 内部 block 的 onSuccess/onFailed 只负责恢复协程，不执行业务
                            { if (continuation.isActive) continuation.resume(true) },
                            { if (continuation.isActive) continuation.resume(false) }
                        )
                    } catch (e: Exception) {
                        LogUtils.i("${printerInfo.brandName} tag printer ---- synchronous print exception", e)
                        // A synchronous throw from the block counts as one failed attempt rather
                        // than ending the retries.
                        if (continuation.isActive) continuation.resume(false)
                    }
                }
            } ?: false

            if (isSuccess) {
                return true
            } else {
                LogUtils.i("${printerInfo.brandName} tag printer ---- print failed attempt $attempts")
                delay(2000)
            }
        }
        // 经过重试全部失败
        return false
    }
}
