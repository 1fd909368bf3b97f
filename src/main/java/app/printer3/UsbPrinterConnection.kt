/*
 * USB printer link that opens a session port on the device whose vendor and product ids are parsed
 * from serialNumber, then writes the buffer straight to that port. connect reports its result
 * through the open callback, and isConnected depends on the port having an address. sendData
 * replaces the stream-based version but keeps the same retry path.
 */
package app.printer3

import app.log.LogUtils
import tspl.UsbDeviceUtils
import tspl.UsbPortSession
import com.blankj.utilcode.util.Utils
import label.UsbPrinterFinder
import label.parseIntPair
import kotlin.math.floor

class UsbPrinterConnection(val serialNumber: String) : PrinterConnection() {

    private var port: UsbPortSession? = null

    override fun connect(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) : PrinterConnection {
        val printerFinder = UsbPrinterFinder()
        val (vendorId, productId) = serialNumber.parseIntPair()
        // If no device matches, nothing is opened and port keeps its earlier value.
        printerFinder.findDevice(vendorId, productId)?.let { device ->
            UsbDeviceUtils.initialize(Utils.getApp())
            port = UsbDeviceUtils.getSession(1)
            port?.open(device.deviceName) { operation, code, msg ->
                when (operation) {
                    0 -> onSuccess?.invoke()
                    // Other operation codes invoke neither callback.
                    3, 4, -1 -> onFailure?.invoke()
                }
            }
        }
        return this
    }

    override fun disconnect(): PrinterConnection {
        port?.close()
        return this
    }

    override fun isConnected(): Boolean = port?.address != null

    override fun sendData(delay: Int, prefix: Boolean) {
        try {
            if (prefix) {
                // The header and the buffer go out as one write: a 10-byte header with 54 buffered
                // bytes gives 64 bytes and a 4 ms sleep.
                val mergedData = initCommand.copyOf(initCommand.size + buffer.size).apply {
                    System.arraycopy(buffer, 0, this, initCommand.size, buffer.size)
                }
                port!!.write(mergedData)
                buffer = ByteArray(0)
                val timeDelay = delay + floor((mergedData.size / 16.0f).toDouble()).toInt()
                if (timeDelay > 0) Thread.sleep(timeDelay.toLong())
            } else {
                println("send stream data size = ${buffer.size}")
                port!!.write(buffer)
                val timeDelay = delay + floor((buffer.size / 16.0f).toDouble()).toInt()
                buffer = ByteArray(0)
                if (timeDelay > 0) Thread.sleep(timeDelay.toLong())
            }
        } catch (e: Exception) {
            println("send stream write catch")
            e.printStackTrace()
            LogUtils.writeLog("Exception", "CommonUsbConnection.send----${e.cause}----${e.message}")
            retrySend(e)
        }
    }
}
