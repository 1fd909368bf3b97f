/*
 * Keeps one process-wide UsbManager in a static field for later lookups.
 */
package app.printer.connection;

import android.hardware.usb.UsbManager;

public class UsbManagerHolder {

    public static UsbManager usbManager;
    public static void setUsbManager(UsbManager usbManager) {
        UsbManagerHolder.usbManager = usbManager;
    }
}
