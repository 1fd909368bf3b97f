// Stand-in for the TSPL label-printer SDK's device helper (no registry serves it): only the members the
// app calls. Sessions are made per connect type (1 USB, 2 Bluetooth, 3 LAN); USB devices come from
// Android's UsbManager.
package tspl

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object UsbDeviceUtils {
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun getSession(connectType: Int): UsbPortSession = UsbPortSession(connectType)

    fun getUsbDevices(context: Context): List<UsbDevice>? =
        (context.getSystemService(Context.USB_SERVICE) as? UsbManager)?.deviceList?.values?.toList()
}
