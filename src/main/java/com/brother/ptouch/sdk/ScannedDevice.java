/*
 * Pairs a discovered Bluetooth device with the scan record it advertised.
 */
package com.brother.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

@TargetApi(21)
public class ScannedDevice {
    public final BluetoothDevice device;
    public final ScanRecord scanRecord;

    public ScannedDevice(BluetoothDevice device, ScanRecord scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public final String getDeviceName() {
        return scanRecord.getDeviceName();
    }

    // equality based on matching device name
    @Override
    public boolean equals(Object obj) {
        // Entries for different devices are equal when they advertise the same name. Both this
        // method and hashCode call getDeviceName on the scan record, so each needs a record with a
        // non-null name, which BleScanner supplies.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ScannedDevice scannedDevice = (ScannedDevice) obj;
        return getDeviceName().equals(scannedDevice.getDeviceName());
    }

    @Override
    public int hashCode() {
        return getDeviceName().hashCode();
    }
}
