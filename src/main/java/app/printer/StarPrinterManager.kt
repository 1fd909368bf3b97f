/*
 * Runs print jobs for printers one at a time in a single in-memory queue. Each public
 * printWithQueue call launches a coroutine that adds a job to the queue. The first caller to find
 * no job running drains the whole queue, including jobs added later by other callers. Each job
 * gets USB permission if needed, locks a mutex for that printer serial, opens the printer, records
 * its status in PrinterStatusManager, prints if the printer reports no error, and always closes
 * it. deleteStarPrintConnect closes a connection outside the queue.
 */
package app.printer

import app.printer2.CommonPrintModel
import starprinter.StarPrinter
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import util.BoolUtils
import label.UsbPrinterPermission
import printer.assemble.AssemblePrinterService
import printer.receipt.ReceiptBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentLinkedQueue

object StarPrinterManager {
    /**
     * Jobs run in FIFO order, and each lambda carries its own arguments, so the queue holds no
     * other per-job state.
     */
    private val taskQueue = ConcurrentLinkedQueue<suspend () -> Unit>()
    /**
     * Holds one lock per printer serial, created on first use by getMutex; entries are never
     * removed.
     */
    private val mutexes = mutableMapOf<String, Mutex>()
    /**
     * Guarded by synchronized(this), and true while some coroutine is draining the queue, so at
     * most one drain loop runs at a time.
     */
    private var isProcessing = false
    /**
     * SupervisorJob keeps a failed launch from cancelling the other jobs started on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val printerStatusManager = PrinterStatusManager.instance


    private suspend fun enqueueTask(task: suspend () -> Unit) {
        taskQueue.add(task)
        // The check and the set happen under one lock, so when two callers race, only one sees
        // false and starts draining; the other only adds its task, which the running loop will
        // pick up.
        val shouldStart = synchronized(this) {
            if (isProcessing) false else { isProcessing = true; true }
        }
        if (shouldStart) {
            processNext()
        }
    }

    private suspend fun processNext() {
        synchronized(this) { isProcessing = true }
        while (true) {
            val next = synchronized(this) {
                // Polling and clearing the flag share enqueueTask's lock, so no task is stranded:
                // a task added just after the queue empties finds isProcessing false and starts a
                // new drain.
                taskQueue.poll() ?: run { isProcessing = false; null }
            } ?: break
            next.let { task ->
                try {
                    // Tasks run one after another, so a slow printer delays jobs for every
                    // printer; an exception is logged and the loop moves on.
                    task()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun checkPermissions(): Boolean {
        // Suspends until the USB permission request returns its result.
        val result = UsbPrinterPermission.requestUsbPermission(Utils.getApp(), requestCode = 1305)
        return result
    }

    fun printWithQueue(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        scope.launch {
            enqueueTask {
                // An unrecognised printer_type ends only this job; the drain loop continues with
                // the next one.
                val interfaceType = when (printerEntity.printer_type) {
                    "lan" -> InterfaceType.Lan
                    "usb" -> InterfaceType.Usb
                    "bluetooth" -> InterfaceType.Bluetooth
                    else -> return@enqueueTask
                }
                // For USB, a denied permission is requested once more after 3 seconds; a second
                // denial drops the job.
                if (interfaceType == InterfaceType.Usb) {
                    if (!checkPermissions()) {
                        delay(3000)
                        if (!checkPermissions()) return@enqueueTask
                    }
                }
                val mutex = getMutex(printerEntity.sn)
                // Jobs already run one at a time, so this lock mainly serialises the job with any
                // other caller of getMutex for the same serial.
                mutex.withLock {
                    val settings = StarConnectionSettings(interfaceType, printerEntity.sn, false)
                    val printer =
                        PrinterRegistry.getPrinter(printerEntity.sn, settings)

                    try {
                        // 4. 连接打印机
                        printer.openAsync().await()

                        // 5. 检查打印机状态
                        val status = printer.getStatusAsync().await()
                        // Status is stored before printing; if anything later throws, the catch
                        // block overwrites it with disconnected.
                        PrinterStatusManager.instance.printerStatuses[printerEntity.sn] =
                            if (status.hasError()) PrinterStatus.disconnected else PrinterStatus.connected

                        // 6. 开始打印
                        if (!status.hasError()) {
                            // A print_width of 0 gives 58, and any other value gives 80 (for
                            // example, 1 becomes 80). A null resolution becomes "180dpi". The
                            // manual width is used only when isResolutionManually is true, and a
                            // null manual width becomes 0.
                            printer.printAsync(
                                ReceiptBuilder.buildCommands(
                                    models = models,
                                    paperWidth = if (printerEntity.print_width == 0) 58 else 80,
                                    isRight = AssemblePrinterService.isRightToLeft(),
                                    printerResolution = printerEntity.printerResolution
                                        ?: "180dpi",
                                    manuallyPaperWidthPx = if (BoolUtils.isTrue(printerEntity.isResolutionManually)) {
                                        printerEntity.manuallyWidth ?: 0
                                    } else {
                                        0
                                    }
                                ).getCommands()
                            ).await()
                        } else {
                            // notifyError switches to the main thread before showing the toast.
                            notifyError("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        }

                    } catch (e: Exception) {
                        // A failure while opening, reading status, building commands or printing
                        // marks the printer disconnected and adds the exception text to the toast.
                        PrinterStatusManager.instance.printerStatuses[printerEntity.sn] =
                            PrinterStatus.disconnected
                        notifyError("Please check the status of the Star printer to determine if it is connected to another device.$e")
                    } finally {
                        // Runs after both success and failure; if closing throws, the exception
                        // leaves withLock, which releases the lock, and is caught by processNext.
                        printer.closeAsync().await()
                    }
                }
            }
        }
    }

    // 带设置参数的打印方法
    fun printWithQueue(
        models: MutableList<CommonPrintModel>,
        deviceSn: String,
        printWidth: Int,
        connectType: String,
        printId: String?,
        printerResolution: String,
        manuallyWidth: Int
    ) {
        // Unlike the entity-based overload, the resolution and manual width are passed through
        // unchanged, with no defaults applied.
        scope.launch {
            enqueueTask {
                val interfaceType = when (connectType) {
                    "bluetooth" -> InterfaceType.Bluetooth
                    "usb" -> InterfaceType.Usb
                    "lan" -> InterfaceType.Lan
                    else -> return@enqueueTask
                }
                if (interfaceType == InterfaceType.Usb) {
                    if (!checkPermissions()) {
                        delay(3000)
                        if (!checkPermissions()) return@enqueueTask
                    }
                }
                val mutex = getMutex(deviceSn)
                mutex.withLock {
                    val settings = StarConnectionSettings(interfaceType, deviceSn, false)
                    val printer = PrinterRegistry.getPrinter(deviceSn, settings)
                    try {
                        // 4. 连接打印机
                        printer.openAsync().await()
                        // 5. 检查打印机状态
                        val status = printer.getStatusAsync().await()
                        val printerStatus = if (status.hasError()) {
                            PrinterStatus.disconnected
                        } else {
                            PrinterStatus.connected
                        }
                        PrinterStatusManager.instance.printerStatuses[deviceSn] = printerStatus
                        if (status.hasError()) {
                            notifyError("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        } else {
                            printer.printAsync(
                                ReceiptBuilder.buildCommands(
                                    models = models,
                                    paperWidth = if (printWidth == 0) 58 else 80,
                                    isRight = AssemblePrinterService.isRightToLeft(),
                                    printerResolution = printerResolution,
                                    manuallyPaperWidthPx = manuallyWidth
                                ).getCommands()
                            ).await()
                            // Runs only after printAsync completes; it is skipped when the status
                            // has an error or an exception is thrown.
                            AssemblePrinterService.cancelPrint(printId, deviceSn)
                        }

                    } catch (e: Exception) {
                        PrinterStatusManager.instance.printerStatuses[deviceSn] =
                            PrinterStatus.disconnected
                        notifyError("Please check the status of the Star printer to determine if it is connected to another device." + e)
                    } finally {
                        printer.closeAsync().await()
                    }
                }
            }
        }
    }

    /**
     * Runs immediately, outside the queue and without the per-serial mutex; an unknown connectType
     * returns without doing anything.
     */
    suspend fun deleteStarPrintConnect(deviceSn: String, connectType: String) {
        val settings = when (connectType) {
            "lan" -> StarConnectionSettings(InterfaceType.Lan, deviceSn, false)
            "usb" -> StarConnectionSettings(InterfaceType.Usb, deviceSn, false)
            "bluetooth" -> StarConnectionSettings(InterfaceType.Bluetooth, deviceSn, false)
            else -> return
        }

        // Creates a new printer object rather than taking one from PrinterRegistry, then closes
        // it; any close failure is swallowed.
        val printer = StarPrinter(settings, Utils.getApp())
        try {
            printer.closeAsync().await()
        }catch (e:Exception){
            // Failures while closing the connection are ignored
        }
    }

    /**
     * getOrPut returns the existing mutex for a serial, so every job for that serial shares one
     * lock.
     */
    fun getMutex(deviceSn: String): Mutex = mutexes.getOrPut(deviceSn) { Mutex() }

    /**
     * Toasts must be shown on the main thread, so the calling job suspends until the toast has
     * been shown.
     */
    private suspend fun notifyError(message: String) {
        withContext(Dispatchers.Main) {
            ToastUtils.showShort(message)
        }
    }
}
