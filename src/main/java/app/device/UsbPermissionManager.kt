package app.device

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

internal class UsbPermissionManager(val context: Context,
                                    // [5 sec]
                                    timeout: Int = 5000
) {
    // [msec]
    val timeoutMillis: Long = if (timeout < 0) 0 else timeout.toLong()

    /**
     * Set when the wait is interrupted, and reset at the start of each ensurePermission.
     */
    var cancelled: Boolean = false

    /**
     * The result is used as the key into receivers. Accessories are keyed by model.
     */
    fun deviceName(usbDeviceOrAccessory: Any): String {
        return when (usbDeviceOrAccessory) {
            is UsbDevice ->
                return usbDeviceOrAccessory.deviceName
            is UsbAccessory ->
                return usbDeviceOrAccessory.model
            else ->
                return ""
        }
   }

    fun hasPermission(usbDeviceOrAccessory: Any): Boolean {
        // If there is no USB service, there is no permission.
        val manager = (context.getSystemService(Context.USB_SERVICE) as UsbManager?) ?: return false
        return when (usbDeviceOrAccessory) {
            is UsbDevice ->
                return manager.hasPermission(usbDeviceOrAccessory)
            is UsbAccessory ->
                return manager.hasPermission(usbDeviceOrAccessory)
            else ->
                return false
        }
    }

    fun requestPermission(usbDeviceOrAccessory: Any, pendingIntent: PendingIntent) {
        val manager = (context.getSystemService(Context.USB_SERVICE) as UsbManager?) ?: return
        when (usbDeviceOrAccessory) {
            is UsbDevice -> manager.requestPermission(usbDeviceOrAccessory, pendingIntent)
            is UsbAccessory -> manager.requestPermission(usbDeviceOrAccessory, pendingIntent)
        }
    }

    // Send permission request to user, then wait until accepted or timed-out
    fun ensurePermission(usbDeviceOrAccessory: Any): Boolean {
        cancelled = false

        if (!hasPermission(usbDeviceOrAccessory)) {
            val deviceName = deviceName(usbDeviceOrAccessory)
            var skipWait = false
            // receivers and lastRequestTime are companion-wide, so they are shared by every
            // instance. This block reads and updates them under the lock.
            synchronized(receivers) {
                // The same action with request code 0 yields matching PendingIntents across calls.
                val intent = Intent("com.starmicronics.stario10.USB_PERMISSION")
                // NOTE: PendingIntent can not receive new or updated extras.
                val pendingIntent = PendingIntent.getBroadcast(
                        context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE)

                // No receiver is recorded for this device name.
                if (null == receivers.get(deviceName)) {
                    // Ignore repeated requests within the trigger interval.
                    if (3000L < System.currentTimeMillis() - lastRequestTime) {
                        lastRequestTime = System.currentTimeMillis()
                        requestPermission(usbDeviceOrAccessory, pendingIntent)
                    } else {
                        // Within 3000 ms of the last request no dialog is shown and there is no
                        // wait, so the current permission state is returned.
                        skipWait = true
                    }
                } else {
                    if (3000L < System.currentTimeMillis() - lastRequestTime) {
                        // Drop the accumulated receivers once the trigger interval has passed.
                        lastRequestTime = 0
                        // Each receiver is unregistered before the map is cleared, so none stays
                        // registered with the context.
                        for (receiver in receivers) {
                            context.unregisterReceiver(receiver.value)
                        }
                        receivers.clear()
                    }

                    // A request is already in progress, so neither request nor wait.
                    skipWait = true
                }
            }

            // The clock starts after the lock is released, so the timeout covers only the waiting.
            val startTime = System.currentTimeMillis()
            while (!hasPermission(usbDeviceOrAccessory)) {
                if (skipWait) {
                    break
                }

                try {
                    // Polls every 100 ms. With the default 5000 ms timeout that is about 50 polls.
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    // An interrupt ends the wait through cancelled.
                    cancelled = true
                }
                if (cancelled || hasPermission(usbDeviceOrAccessory) || timeoutMillis < System.currentTimeMillis() - startTime) {
                    if (hasPermission(usbDeviceOrAccessory)) {
                        // Reset timestamp so the next request is not throttled.
                        lastRequestTime = 0
                    }

                    synchronized(receivers) {
                        // Drops this device's entry on every exit from the wait.
                        receivers.remove(deviceName)
                    }
                    break
                }
            }
        }

        // The state is queried again, so a grant during the last sleep still counts.
        return hasPermission(usbDeviceOrAccessory)
    }

    /// Requests permission for the USB device if needed and waits for it.
    ///
    /// - Parameters:
    ///   - device: USB device
    /// - Returns: True if it has the permission already or succeeded to obtain the permission.
    ///     Otherwise, returns false.
    fun ensureDevice(device: UsbDevice): Boolean {
        return ensurePermission(device)
    }

    /// Requests permission for the USB accessory if needed and waits for it.
    ///
    /// - Parameters:
    ///   - accessory: USB accessory
    /// - Returns: True if it has the permission already or succeeded to obtain the permission.
    ///     Otherwise, returns false.
    fun ensureAccessory(accessory: UsbAccessory): Boolean {
        return ensurePermission(accessory)
    }

    companion object {
        /**
         * Keyed by deviceName.
         */
        val receivers: HashMap<String, BroadcastReceiver> = HashMap()
        var lastRequestTime: Long = 0
    }
}
