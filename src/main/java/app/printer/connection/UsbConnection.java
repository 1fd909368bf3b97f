/*
 * Finds an attached USB device whose vendor id equals 1273 by searching the manager's device list.
 */
package app.printer.connection;

import android.annotation.TargetApi;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

@TargetApi(12)
public class UsbConnection extends BaseConnection {

    protected UsbConnection() {
        super(null, null);
    }

    /**
     * Returns null for a null manager or when nothing matches; with several matches, the one
     * returned depends on HashMap iteration order, which is not fixed.
     */
    public static UsbDevice findUsbPrinter(UsbManager usbManager) {
        if (usbManager == null) return null;

        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        for (UsbDevice device : list.values()) {
            if (isBrotherDevice(device)) {
                return device;
            }
        }

        return null;
    }

    public static boolean isBrotherDevice(UsbDevice device) {
        if (device == null) return false;
        return device.getVendorId() == 1273;
    }
}
