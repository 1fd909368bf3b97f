/*
 * Finds an attached USB device by vendor and product ID, listing devices through UsbDeviceUtils
 * with the application context.
 */
package label

import android.content.Context
import android.hardware.usb.UsbDevice

import androidx.annotation.RequiresApi

import com.blankj.utilcode.util.Utils

import tspl.UsbDeviceUtils

class UsbPrinterFinder {
    fun listUsbDevices(context: Context): List<UsbDevice>? {
        return UsbDeviceUtils.getUsbDevices(context)
    }

    @RequiresApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
    fun findDevice(vid: Int, pid: Int): UsbDevice? {
        val context = Utils.getApp()
        val devices = listUsbDevices(context)

        // Returns the first match, or null when the list is null or nothing matches.
        return devices?.firstOrNull {
            it.vendorId == vid && it.productId == pid
        }
    }
}
