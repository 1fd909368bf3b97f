/*
 * Finds attached USB printers and asks the user for permission to use one. A device counts as a
 * printer if its own class or any interface class is the USB printer class; listing can be
 * narrowed to one vendor id, and the lookup takes the first match. A grant is reported only when
 * it already exists; otherwise the system prompt starts and its answer arrives later as a
 * broadcast.
 */
package label

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

object UsbPrinterPermission {

    /**
     * Request USB permission for a device. Returns true if already permitted.
     * Pass [device] directly, or use [vendorId] to find the printer.
     */
    fun requestUsbPermission(context: Context, device: UsbDevice? = null, vendorId: Int? = null, requestCode: Int = 0): Boolean {
        // An explicit device wins over the vendor lookup; with no printer found, nothing is
        // requested and false is returned.
        val target = device ?: findPrinterDevice(context, vendorId) ?: return false
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        if (usbManager.hasPermission(target)) return true
        // From Android 12 the PendingIntent must be mutable so the system can add the device and
        // grant result; setPackage keeps the broadcast inside this app.
        val pi = PendingIntent.getBroadcast(
            context, requestCode,
            Intent("com.fensaren.orderpin").setPackage(context.packageName),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT)
        usbManager.requestPermission(target, pi)
        return false
    }

    fun listPrinterDevices(context: Context, vendorId: Int?): List<UsbDevice> =
        (context.getSystemService(Context.USB_SERVICE) as UsbManager)
            .deviceList.values
            .filter { isPrinterDevice(it) && (vendorId == null || it.vendorId == vendorId) }

    fun findPrinterDevice(context: Context, vendorId: Int?): UsbDevice? =
        listPrinterDevices(context, vendorId).firstOrNull()

    fun isPrinterDevice(device: UsbDevice): Boolean {
        if (device.deviceClass == UsbConstants.USB_CLASS_PRINTER) return true
        for (i in 0 until device.interfaceCount) {
            if (device.getInterface(i).interfaceClass == UsbConstants.USB_CLASS_PRINTER) return true
        }
        return false
    }
}
