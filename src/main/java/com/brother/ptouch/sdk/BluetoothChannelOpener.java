package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import connection.BleChannel;

public class BluetoothChannelOpener {
    /**
     * Scans for the named device and returns a channel to its address,
     * or to the fallback address when no device was found.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH_SCAN)
    public static BleChannel openChannel(Context context, BluetoothAdapter adapter, String deviceName, String hint, long timeoutMS) {
        BleScanner scanner = new BleScanner(adapter);
        ScannedDevice device = scanner.scanForDevice(deviceName, timeoutMS);
        String identifier = "";
        // When the scan finds nothing, the hint is used as the address instead; a null or empty
        // hint returns null and no channel is created.
        if (device == null) {
            if (hint == null || hint.length() <= 0) {
                return null;
            }
            identifier = hint;
        } else {
            identifier = device.device.getAddress();
        }
        // The address comes either from the scanned device or from the hint, never both.
        BleChannel channel = new BleChannel(context, adapter, identifier);
        return channel;
    }
}
