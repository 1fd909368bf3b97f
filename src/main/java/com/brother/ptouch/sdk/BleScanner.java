/*
 * Scans over Bluetooth LE for devices that advertise one service UUID and reports matches, either
 * through a DeviceFoundListener or synchronously through scanForDevice. startScan stores the
 * wanted name and the listener in fields that the shared DeviceScanCallback reads on each result,
 * so only one scan's listener is active at a time. scanForDevice starts the scan on a worker
 * thread and waits on a latch until the first match arrives or the timeout ends. It then stops the
 * scan and either rethrows a recorded SecurityException or returns the first match.
 */
package com.brother.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
@TargetApi(21)
public class BleScanner {
    public final BluetoothAdapter adapter;
    // used to notify asynchronous scans
    public DeviceFoundListener listener;
    public String deviceName;

    /**
     * The same callback object is passed to both startScan and stopScan, because the platform
     * scanner uses it to identify which scan to stop.
     */
    public ScanCallback scanCallback = new BleScanner.DeviceScanCallback();

    public SecurityException scanException;

    @RequiresPermission(android.Manifest.permission.BLUETOOTH_SCAN)
    public BleScanner(BluetoothAdapter adapter) {
        this.adapter = adapter;
        scanException = null;
    }

    /**
     * Returns a one-element, fixed-size list, so the platform only reports devices that advertise
     * this service UUID; the name check happens later, in onScanResult.
     */
    public final List<ScanFilter> createScanFilters() {
        String serviceUuid = "A76EB9E0-F3AC-4990-84CF-3A94D2426B2B";

        return Arrays.asList(
                new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUuid)).build());
    }

    public final ScanSettings createScanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * Scan for a device
     *
     * Does not handle multiple listeners.
     */
    public ScannedDevice scanForDevice(String deviceName, long timeoutMS) {
        // Synchronized because the scan callback adds to it on another thread while this thread
        // reads it after the wait. Several matches may arrive, but only the first one is returned,
        // and the result is null when nothing matched in time.
        final List<ScannedDevice> results = Collections.synchronizedList(new ArrayList<ScannedDevice>());
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    startScan(deviceName, new DeviceFoundListener() {
                        @Override
                        public void onDeviceFound(ScannedDevice device) {
                            // callback will be run on different thread, so need to be able to control on this thread
                            results.add(device);
                            latch.countDown();
                        }
                    });
                } catch (SecurityException ex) {
                    // Counting down here lets the waiting caller stop at once and rethrow, instead
                    // of sitting out the whole timeout.
                    recordException(ex);
                    latch.countDown();
                }
            }
        }.start();
        try {
            // Returns after timeoutMS even when nothing was found. An interrupt also ends the wait
            // early and the thread's interrupt status is restored.
            latch.await(timeoutMS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // Runs on every path, timeout included, so the scan does not continue after this method
        // returns.
        stopScan();
        if (scanException != null) {
            throw scanException;
        }
        return results.isEmpty() ? null : results.get(0);
    }

    private SecurityException recordException(SecurityException ex) {
        this.scanException = ex;
        return ex;
    }

    /**
     * @param deviceName when not null, will cause all devices not matching to be ignored
     */
    public void startScan(String deviceName, DeviceFoundListener listener) {
        this.deviceName = deviceName;
        this.listener = listener;
        // When the platform returns no scanner, as it does while Bluetooth is off, nothing starts
        // and no result arrives, so scanForDevice waits out its full timeout and returns null.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(createScanFilters(), createScanSettings(), scanCallback);
        }
    }

    public void stopScan() {
        //stop any ongoing scan
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * onBatchScanResults and onScanFailed only defer to the base class, so a failed scan never
     * counts the latch down and the waiting caller sees a timeout.
     */
    private class DeviceScanCallback extends android.bluetooth.le.ScanCallback {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice dev = result.getDevice();
            ScanRecord record = result.getScanRecord();
            // Results with no scan record or no advertised name are dropped even when no name
            // filter is set; otherwise the name must equal deviceName exactly.
            if (record != null) {
                // devices are filtered only by service UUID
                // so we additionally filter by device name, when it's specified
                if (record.getDeviceName() != null) {
                    if (deviceName == null || record.getDeviceName().equals(deviceName)) {
                        ScannedDevice scannedDevice = new ScannedDevice(dev, record);
                        listener.onDeviceFound(scannedDevice);
                    }
                }
            }
        }
    }
}
