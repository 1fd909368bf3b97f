/*
 * Keeps one printer connection per key (Bluetooth address, USB serial or brand name) in a
 * concurrent map, connecting each kind on a small thread pool while updating the shared status
 * tables and, for Bluetooth and brand printers, emitting "success" or "failed" on a shared flow. A
 * write first makes sure its target is connected, retrying a failed attempt up to three times,
 * then appends the bytes and sends them on a single print thread. A timestamped record of device
 * plus task id keeps one task from being sent twice to one device, and a background loop prunes
 * old records. One second after a send the task is reported complete; an exception during sending
 * reports it incomplete.
 */
package printer.assemble

import android.bluetooth.BluetoothDevice

import app.printer3.BrandPrinterConnection
import app.printer3.PrinterConnection
import app.printer3.UsbPrinterConnection
import app.log.LogUtils
import address.isRegistryAddress
import bus.SharedFlowBus
import label.PrinterRegistry
import printer2.PrinterHelper

import com.blankj.utilcode.util.ThreadUtils
import com.fensaren.data.printer.print.bluetooth.connection.BluetoothConnection
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PrinterService {

    /**
     * Status tracker that receives the complete and incomplete reports from bindPrinterSn and
     * releasePrinter.
     */
    private val statusManager = PrinterStatusManager.instance
    /**
     * Retries allowed after the first failed attempt, so one write makes at most four attempts.
     */
    private const val maxRetries = 3

    /**
     * Keyed by Bluetooth address, USB serial or brand name. Every failed connect removes its
     * entry, so the next getOrPut builds a fresh connection instead of reusing a broken one.
     */
    private val connections = ConcurrentHashMap<String, PrinterConnection>()

    private fun connectFailed() {
        // Emitting on another scope lets the pool thread that reports the result return without
        // suspending.
        AssemblePrinterService.ioScope.launch {
            SharedFlowBus.connectState.emit("failed")
        }
    }

    private fun connectSuccess() {
        AssemblePrinterService.ioScope.launch {
            SharedFlowBus.connectState.emit("success")
        }
    }

    fun connectBluetooth(device: BluetoothDevice, onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        // Returns at once; the result reaches the caller only through onSuccess and onFail.
        ThreadUtils.getFixedPool(3).execute {
            connectBluetoothInternal(device, onFail, onSuccess)
        }
    }

    private fun connectBluetoothInternal(device: BluetoothDevice, onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        val sn = device.address
        // An existing entry is reused as is, so a second call for the same address runs connect on
        // the same object.
        val connection = connections.getOrPut(sn) {
            BluetoothConnection(device)
        }

        try {
            com.blankj.utilcode.util.LogUtils.i("${device.address}: start connect")
            PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.connecting
            connection.connect( {
                // The status is set before onSuccess runs, so a callback that checks isConnected
                // already sees connected.
                PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.connected
                onSuccess?.invoke()
                connectSuccess()
                com.blankj.utilcode.util.LogUtils.i("${device.address}: connect succeed")

            }, {
                connections.remove(sn)
                onFail?.invoke()
                connectFailed()
                PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.disconnected
                com.blankj.utilcode.util.LogUtils.i("${device.address}: connect fail")

            })
        } catch (e: Exception) {
            connections.remove(sn)
            onFail?.invoke()
            connectFailed()
            com.blankj.utilcode.util.LogUtils.i("${device.address}: connect fail  e${e.message}")

            PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.disconnected
        }
    }

    /**
     * The public order is onSuccess then onFail, while the internal method takes onFail first.
     * Callers using a trailing lambda are passing onFail.
     */
    fun connectPrinter(printer: PrinterEntity, onSuccess: (() -> Unit)? = null, onFail: (() -> Unit)? = null) {
        ThreadUtils.getFixedPool(3).execute {
            connectPrinterInternal(printer, onFail, onSuccess)
        }
    }

    /**
     * Unlike the Bluetooth path, this path emits no connectState events. It updates both the
     * entity's own status and the shared table.
     */
    private fun connectPrinterInternal(printer: PrinterEntity, onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        val sn = printer.sn
        val connection = connections.getOrPut(sn) {
            UsbPrinterConnection(sn)
        }
        try {
            printer.printerStatus.value = PrinterStatus.connecting
            PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.connecting

            connection.connect(onSuccess = {
                printer.printerStatus.value = PrinterStatus.connected
                PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.connected

                onSuccess?.invoke()
            }, onFailure = {
                connections.remove(sn)
                printer.printerStatus.value = PrinterStatus.disconnected
                PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.disconnected

                onFail?.invoke()

            })
        } catch (e: Exception) {
            e.printStackTrace()

            connections.remove(sn)
            printer.printerStatus.value = PrinterStatus.disconnected
            PrinterStatusManager.instance.printerStatuses[sn] = PrinterStatus.disconnected
            onFail?.invoke()
        }
    }

    fun connectBrand(brandName: String = "", onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        ThreadUtils.getFixedPool(3).execute {
            connectBrandInternal(brandName, onFail, onSuccess)
        }
    }

    /**
     * connect takes no callbacks here. Success is judged only by isConnected after it returns, so
     * a call that neither throws nor connects fires neither callback.
     */
    private fun connectBrandInternal(brandName: String, onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        val connection = connections.getOrPut(brandName) { BrandPrinterConnection(brandName) }
        try {
            com.blankj.utilcode.util.LogUtils.i("$brandName: start connect")

            connection.connect()
        } catch (e: Exception) {
            connections.remove(brandName)
            onFail?.invoke()
            connectFailed()

            com.blankj.utilcode.util.LogUtils.i("$brandName: connect fail", e)
        }

        // This also runs after the catch block, on the local connection even though its map entry
        // was removed.
        if (connection.isConnected()) {
            com.blankj.utilcode.util.LogUtils.i("$brandName: connect success")
            connectSuccess()
            onSuccess?.invoke()

        }
    }

    /**
     * For "star" the address is looked up in the status table directly. For "universal" and
     * "brother", registry addresses are checked through PrinterRegistry and all others through the
     * status table. Any other brand is looked up in the connections map by brand name, and
     * deviceAddress is ignored.
     */
    fun isConnected(deviceAddress: String?, brand: String): Boolean {
        return when (brand) {
            "star" -> {
                PrinterStatusManager.instance.printerStatuses[deviceAddress] == PrinterStatus.connected
            }
            "universal", "brother" -> {
                if (deviceAddress.isNullOrEmpty()) {
                    return false
                }
                if (deviceAddress.isRegistryAddress()) {
                    PrinterRegistry.isStatusConnected(deviceAddress)
                } else {
                    PrinterStatusManager.instance.printerStatuses[deviceAddress] == PrinterStatus.connected
                }
            }
            else -> {
                connections[brand]?.isConnected() == true
            }
        }
    }

    /**
     * Runs the delayed completion reports and the cleanup loop, off the print thread.
     */
    val scope = CoroutineScope(Dispatchers.Default)
    /**
     * A single thread, so connection checks and sends from overlapping writes never interleave.
     */
    private val printDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    fun write(buffer: ByteArray, deviceAddress: String, printerTaskId: String?, connectType: String, isPriority: Boolean) {
        if (deviceAddress.isEmpty()) {
            return
        }

        // Writes run one at a time on the single-thread dispatcher. Each write counts its own
        // connection retries, so overlapping writes don't share one counter.
        scope.launch(printDispatcher) {
            // connect calls success on whatever thread finished connecting, so the send is posted
            // back onto the print dispatcher. If every retry fails, success never runs and the
            // write is dropped without releasing the task.
            connect(connectType, deviceAddress, AtomicInteger()) { scope.launch(printDispatcher) {
                // A successful connect that left no entry under this address ends the write
                // silently.
                val connection = connections[deviceAddress] ?: return@launch
                try {
                    if (printerTaskId?.isNotEmpty() == true) {
                        // The check is against values, so a repeat of the same task id to the same
                        // device is not sent again, but is still reported complete below.
                        if (!sentTasks.values.contains(deviceAddress + printerTaskId)) {

                            connection.appendBuffer(buffer)
                            connection.send(isPriority)

                            LogUtils.writeLog(tag =  "print", data = mapOf(
                                "func" to "PrinterService.write",
                                "msg" to "send",
                                "deviceSn" to deviceAddress,
                                "printerTaskId" to printerTaskId,
                                "printData" to buffer.take(10).joinToString(" ") { String.format("0x%02X", it) },
                            ))

                            // The send time is the key, so the cleanup loop can judge a record's
                            // age from the key alone.
                            sentTasks[System.currentTimeMillis()] = deviceAddress + printerTaskId

                            // The one-second delay runs on the default scope, so the print thread
                            // is free for the next write during the wait.
                            scope.launch {
                                delay(1000)
                                bindPrinterSn(printerTaskId, deviceAddress)
                            }
                        } else {
                            scope.launch {
                                delay(1000)

                                bindPrinterSn(printerTaskId, deviceAddress)
                            }
                        }
                    } else {

                        // Without a task id there is no duplicate check and no completion report,
                        // and the send uses the default priority.
                        LogUtils.writeLog(tag =  "print", data = mapOf(
                            "func" to "PrinterService.write",
                            "msg" to "no taskId",
                            "deviceSn" to deviceAddress,
                            "printerTaskId" to printerTaskId,
                            "printData" to buffer.take(10).joinToString(" ") { String.format("0x%02X", it) },
                        ))

                        connection.appendBuffer(buffer)
                        connection.send()
                    }
                } catch (e: Exception) {
                    LogUtils.writeLog(tag =  "print", data = mapOf(
                        "func" to "PrinterService.write",
                        "msg" to "catch exception",
                        "deviceSn" to deviceAddress,
                        "printerTaskId" to printerTaskId,
                        "printData" to buffer.take(10).joinToString(" ") { String.format("0x%02X", it) },
                    ),  force = true)

                    e.printStackTrace()
                    // Reporting the task incomplete lets the status manager treat it as not
                    // printed.
                    releasePrinter(printerTaskId)
                }
            } }
        }
    }

    /**
     * Whatever the type, the connected check uses the "universal" rules. Retry example: the first
     * failure makes the count 1, which is at most 3, so connect runs again. The fourth failure
     * makes it 4 and stops. The trailing lambda on connectPrinter is its onFail.
     */
    private fun connect(type: String?, sn: String, retryCount: AtomicInteger, success: () -> Unit) {
        if (!isConnected(sn, "universal") && !type.isNullOrEmpty()) {
            if (type == "usb") {
                // The old entry is dropped first, because getOrPut would otherwise hand back the
                // stale connection.
                disconnect(sn)
                connectPrinter(PrinterEntity(sn = sn), onSuccess = success) {
                    if (retryCount.incrementAndGet() <= maxRetries) {
                        connect(type, sn, retryCount, success)
                    }
                }
            } else if (type == "bluetooth") {
                disconnect(sn)
                val pairedDevices = BluetoothHelper.getBondedDevices()
                // Only a bonded device with this exact address is tried. With none, nothing is
                // attempted and success never runs.
                pairedDevices?.forEach { device ->
                    if (device.address == sn) {
                        PrinterHelper.connectBluetoothDevice(device, onFailed = {
                            if (retryCount.incrementAndGet() <= maxRetries) {
                                connect(type, sn, retryCount, success)
                            }
                        }, onConnected = success)
                    }
                }
            }
        } else {
            // Both the connected case and a null or empty type lead here, so an unknown printer is
            // written without a connection attempt.
            success()
        }
    }

    fun disconnect(sn: String) {
        if (sn.isEmpty()) {
            return
        }
        // Clears both this map and PrinterRegistry, since a device may be tracked in either one.
        connections.remove(sn)?.closeStreams()
        val connection = PrinterRegistry.connections[sn]
        connection?.disconnect()
        PrinterRegistry.connections.remove(sn)
    }

    /**
     * It is declared above init because initializers run in textual order. The cleanup coroutine
     * must find this map already built.
     */
    private val sentTasks = ConcurrentHashMap<Long, String>()

    init {
        // Every five minutes, drop sent-task records older than ten minutes
        scope.launch {
            while (true) {
                if (sentTasks.isNotEmpty()) {
                    val now = System.currentTimeMillis()
                    // The age test is strictly greater than 600000 ms and runs every 300000 ms, so
                    // a record survives roughly ten to fifteen minutes.
                    val expiredTasks = sentTasks.filter { now - it.key > 1 * 10 * 60 * 1000 }

                    expiredTasks.keys.forEach { sentTasks.remove(it) }
                }
                delay(1 * 5 * 60 * 1000)
            }
        }
    }

    fun bindPrinterSn(printerTaskId: String?, printSn: String) {
        statusManager.printComplete(printerTaskId, printSn)
    }

    fun releasePrinter(printerTaskId: String?) {
        statusManager.printIncomplete(printerTaskId)
    }

    fun getBrandConnection(brandName: String): BrandPrinterConnection? {
        // Returns null when there is no entry, or when the entry under that key is another
        // connection type.
        return connections[brandName] as? BrandPrinterConnection
    }
}
