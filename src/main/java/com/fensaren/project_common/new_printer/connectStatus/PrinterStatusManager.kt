/*
 * Tracks each printer's connection state by serial number and passes print-task outcomes to
 * observers as shared-flow events. Callers use the single instance. Each public entry point
 * launches onto one scope whose dispatcher runs one coroutine at a time, so the maps and flags
 * change in sequence. A connection update writes printerStatuses and recomputes the disconnected
 * and non-empty flags. Through the printIds link from serial to task id, it also adds or clears
 * that task in disconnectedPrinters and starts or clears a per-serial disconnect timestamp.
 * Completion, failure, retry and format calls emit events and set a per-serial abnormal flag.
 */
package com.fensaren.project_common.new_printer.connectStatus

import androidx.collection.ArrayMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import printerevent.PrintTaskEvent
import printerevent.RetryEvent
import printerevent.SaveFormatEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PrinterStatusManager {

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one set of maps and flows.
         */
        val instance: PrinterStatusManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PrinterStatusManager()
        }

        // 打印任务状态的枚举类
        enum class PrintTaskStatus {
            pending,    //等待状态
            success,    //成功状态
            failed      //失败状态
        }
    }

    // 协程作用域，用于处理异步操作
    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
    /**
     * Keyed by printer serial, and as a snapshot map it makes Compose readers recompose when an
     * entry changes. Entries are added only by updateConnectStatus and removed only by
     * deletePrintState.
     */
    val printerStatuses = SnapshotStateMap<String, PrinterStatus>()

    // Retry事件流
    val retryEvents = MutableSharedFlow<RetryEvent>()

    // 保存格式事件流
    val saveFormatEvents = MutableSharedFlow<SaveFormatEvent>()

    // 打印任务事件通知流
    val taskEvents = MutableSharedFlow<PrintTaskEvent>(
        replay = 4,                     // 缓存最新的4个事件
        extraBufferCapacity = 64        // 增加缓冲区容量
    )
    /**
     * Receives only the success events from printComplete, while taskEvents also gets failures
     * from printIncomplete. Replay lets a late collector see the last four events, and the extra
     * buffer lets emit return without waiting on slow collectors until those slots fill.
     */
    val completeEvents = MutableSharedFlow<PrintTaskEvent>(
        replay = 4,                     // 缓存最新的4个事件
        extraBufferCapacity = 64        // 增加缓冲区容量
    )

    // 是否存在断开状态
    val hasDisconnected = mutableStateOf(false)
    // 是否有进行状态
    private val hasPrinting = mutableStateOf(false)

    // 异常任务队列，使用Compose的状态管理
    val abnormalPrints = SnapshotStateMap<String, Boolean>()   // Printet_sn, Boolean?

    // 打印标记
    val printFlags = ArrayMap<String, Boolean>()

    private val printerPairs =
        mutableStateMapOf<String, List<PrinterInfoPair>>()

    /**
     * 更新打印机连接状态的方法
     */
    fun updateConnectStatus(printer: PrinterInfoModel, status: PrinterStatus) {
        // 确保在协程作用域中执行，并捕获异常
        scope.launch(CoroutineExceptionHandler { _, throwable -> }) {
            // 如果状态没有变化，直接返回
            if (printerStatuses[printer.sn] == status) {
                // A repeated report of the same status stops here, so the flags and timestamps are
                // not touched again.
                return@launch
            }

            // 保存状态到状态管理中
            printerStatuses[printer.sn] = status
            // 是否有断开连接状态
            hasDisconnected.value = printerStatuses.containsValue(PrinterStatus.disconnected)
            // hasDisconnected above is recomputed from the whole map, so it stays true while any
            // other serial is still disconnected. Statuses other than connected and disconnected
            // change only the map and the two flags.
            when (status) {
                PrinterStatus.connected -> {    //已连接状态,移除对应转态列表中的该打印机
                    // printIds maps serial to task id, so disconnectedPrinters is keyed by task
                    // id. A serial with no entry in printIds skips this step but still has its
                    // timestamp cleared.
                    printIds[printer.sn]?.let { printId ->
                        // 如果printId存在，则移除断开连接状态
                        printId.removeDisconnectedStatus()
                    }
                    // 移除对应转态的计时器
                    printer.sn.removeStartTimeForPrint()
                }

                PrinterStatus.disconnected -> { //断开连接状态,添加对应转态列表中的该打印机
                    // Marking is idempotent and the timestamp is written only if absent, so the
                    // time kept is when this serial first dropped after its last connect.
                    printIds[printer.sn]?.let { printId ->
                        // 如果printId存在，则标记为断开连接
                        printId.markDisconnectedStatus()
                    }
                    // 将打印机sn添加到打印开始时间映射中，用于跟踪打印开始时间
                    printer.sn.recordStartTimeFor()
                }

                else -> {

                }
            }
            // 更新是否存在打印机状态 Map 中是否有数据
            hasConnectedPrinters.value = printerStatuses.isNotEmpty()
        }
    }

    // 打印机状态Map是否有数据
    val hasConnectedPrinters = MutableStateFlow(false)

    /**
     * 发送打印失败重试事件
     *
     * @param printId 打印任务id
     * @param retryStatus 是否重试
     * @param printSn 打印机序列号
     */
    fun printFailRetry(printId: String?, retryStatus: Boolean, printSn: String) {
        scope.launch {
            // A null printId emits nothing. If nothing is collecting, emit on this unbuffered flow
            // returns at once and the event is lost.
            printId?.let {
                retryEvents.emit(
                    RetryEvent(
                        printId = printId,
                        retry = retryStatus,
                        printSn = printSn
                    )
                )
            }
        }
    }

    /**
     * 存储已建立的打印状态映射关系
     */
    val printIds = ArrayMap<String, String>()

    /**
     * 发送保存打印数据格式事件
     */
    fun printingSaveDataFormat(printId: String?, printSn: String, printFormat: String) {
        scope.launch {
            // Same null handling as printFailRetry, and the format string is passed on unchanged.
            printId?.let { printId ->
                saveFormatEvents.emit(
                    SaveFormatEvent(
                        printId = printId,
                        printFormat = printFormat,
                        printSn = printSn
                    )
                )
            }
        }
    }

    /**
     * 打印完成后更新队列信息
     * @param printId 打印业务id
     */
    fun printComplete(taskId: String?, printSn: String) {
        scope.launch {
            // A null or empty task id only clears the abnormal flag. Otherwise the same success
            // event goes to both flows before the flag is cleared.
            if (taskId.isNullOrEmpty()) {
                abnormalPrints[printSn] = false
            } else {
                taskEvents.emit(
                    PrintTaskEvent(
                        transmitData = PrintTaskStatus.success,
                        printId = taskId,
                        printSn = printSn
                    )
                )
                completeEvents.emit(
                    PrintTaskEvent(
                        transmitData = PrintTaskStatus.success,
                        printId = taskId,
                        printSn = printSn
                    )
                )
                // Set to false rather than removed, so the serial stays a key in abnormalPrints.
                abnormalPrints[printSn] = false
            }
        }
    }

    /**
     * 记录每个打印机的打印开始时间
     * 以防止重复记录
     * @param printSn 打印机sn
     */
    private fun String.recordStartTimeFor() {
        // Keeps the earliest time: a second disconnect without a connect in between leaves it
        // unchanged.
        if (!printStartTimes.containsKey(this)) {
            printStartTimes[this] = System.currentTimeMillis()
        }
    }

    /**
     * 打印任务失败时的处理方法
     * @param printSn 打印机序列号
     * @param printId 任务id
     */
    fun addPrintAbnormalTask(printSn: String, printId: String?) {
        // The null check runs on the caller's thread before launching, while the other methods
        // check inside the coroutine.
        printId?.let {
            scope.launch {
                abnormalPrints[printSn] = true
            }
        }
    }

    /**
     * Keyed by serial, written on disconnect and cleared on connect.
     */
    private val printStartTimes = SnapshotStateMap<String, Long>()  // 存放每个打印机的打印开始时间

    /**
     * 打印未完成时发送失败的打印任务事件
     * @param printId 打印Id
     */
    fun printIncomplete(printId: String?) {
        // Sends a failure event only to taskEvents, so completeEvents never sees it, and no serial
        // is given.
        scope.launch {
            printId?.let { id ->
                taskEvents.emit(
                    PrintTaskEvent(
                        transmitData = PrintTaskStatus.failed,
                        printId = id
                    )
                )
            }
        }
    }

    /**
     * 删除打印转态
     * @param printSn 打印机sn
     */
    fun deletePrintState(printSn: String) {
        // The task entry is cleared only if it is in disconnectedPrinters. Then the serial's
        // status is dropped and both flags are recomputed from the remaining map, while printIds
        // and printStartTimes are left as they are.
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // 如果该打印机存在断开连接状态，则移除
            printIds[printSn]?.let { printId ->
                if (disconnectedPrinters[printId] != null) {
                    // 如果printId存在，则移除断开连接状态
                    printId.removeDisconnectedStatus()
                }
            }
            // 移除对应Sn状态
            printerStatuses.remove(printSn)
            hasDisconnected.value = printerStatuses.containsValue(PrinterStatus.disconnected)
            // 更新是否有已连接的打印机
            hasConnectedPrinters.value = printerStatuses.isNotEmpty()
        }
    }

    // 记录断开连接的打印机
    val disconnectedPrinters = SnapshotStateMap<String, PrinterStatus>()

    /**
     * 标记断开连接状态，以防止重复记录
     * @param printSn 打印机sn
     */
    private fun String.markDisconnectedStatus() {
        // The receiver is a task id taken from printIds, and the stored value is always
        // disconnected, so the map acts as a set of task ids.
        if (!disconnectedPrinters.containsKey(this)) {
            disconnectedPrinters[this] = PrinterStatus.disconnected
        }
    }

    /**
     * 移除断开连接状态
     * @param printSn 打印机sn
     */
    private fun String.removeDisconnectedStatus() {
        if (disconnectedPrinters.containsKey(this)) {
            disconnectedPrinters.remove(this)
        }
    }

    /**
     * 移除记录对应Sn的开始时间
     * @param printSn 打印机sn
     */
    private fun String.removeStartTimeForPrint() {
        // Called on connect, so the next disconnect records a fresh start time.
        if (printStartTimes.containsKey(this)) {
            printStartTimes.remove(this)
        }
    }

}
