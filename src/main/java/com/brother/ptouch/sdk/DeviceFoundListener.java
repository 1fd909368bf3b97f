/*
 * Receives each scan result that passes BleScanner's name filter.
 */
package com.brother.ptouch.sdk;

public abstract class DeviceFoundListener {
    public abstract void onDeviceFound(ScannedDevice device);
}
