// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
// The printer is a plain in-memory device: each image it prints is kept in Printer.printed with the
// settings it was printed with, so that a test can read what was printed.
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    /** An image the stand-in printer printed. */
    public static class PrintedImage {
        public final PrinterInfo.Model model;
        public final PrinterInfo.Port port;
        public final String address;
        public final int width;
        public final int height;
        public final int copies;

        PrintedImage(PrinterInfo info, Bitmap bitmap) {
            model = info.printerModel;
            port = info.port;
            address = info.port == PrinterInfo.Port.NET ? info.ipAddress
                    : info.port == PrinterInfo.Port.BLE ? info.getLocalName() : info.macAddress;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            copies = info.numberOfCopies;
        }
    }

    /** Every image printed, in order. */
    public static final List<PrintedImage> printed = Collections.synchronizedList(new ArrayList<>());
    /** The paper width, in mm, that the stand-in printer reports as loaded. */
    public static int loadedMediaWidthMm = 62;

    private static volatile PrinterStatus2 lastResult = new PrinterStatus2();
    private static volatile PrinterInfo currentPrinterInfo = new PrinterInfo();
    private static volatile boolean canceled;

    private PrinterInfo printerInfo = new PrinterInfo();

    /** The status of the last call on any printer. */
    public static PrinterStatus2 getLastResult() {
        return lastResult;
    }

    /** The settings of the printer that was configured last. */
    public static PrinterInfo getCurrentPrinterInfo() {
        return currentPrinterInfo;
    }

    /** Whether the running job was cancelled. */
    public static boolean isCanceled() {
        return canceled;
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
        currentPrinterInfo = printerInfo;
        lastResult = new PrinterStatus2();
        return true;
    }

    public void setBluetooth(BluetoothAdapter adapter) {
    }

    public void setBluetoothLowEnergy(Context context, BluetoothAdapter adapter, long timeoutMillis) {
    }

    public void setUsbManager(UsbManager usbManager) {
    }

    public boolean isReady() {
        return true;
    }

    public boolean isConnected() {
        return true;
    }

    public PrinterStatus2 printImage(Bitmap bitmap) {
        canceled = false;
        printed.add(new PrintedImage(printerInfo, bitmap));
        lastResult = new PrinterStatus2();
        return lastResult;
    }

    public String getStatusJson() {
        try {
            JSONArray raw = new JSONArray();
            for (int i = 0; i < 32; i++) raw.put(0);
            JSONObject media = new JSONObject()
                    .put("mediaType", "Unknown")
                    .put("backgroundColor", "Unknown")
                    .put("inkColor", "Unknown")
                    .put("width_mm", loadedMediaWidthMm)
                    .put("height_mm", 0)
                    .put("isHeightInfinite", true);
            return new JSONObject()
                    .put("rawData", raw)
                    .put("model", printerInfo.printerModel.getID())
                    .put("errorCode", PrinterInfo.ErrorCode.ERROR_NONE.getID())
                    .put("pBatteryStatus", JSONObject.NULL)
                    .put("pMediaInfo", media)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
