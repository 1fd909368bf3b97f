// Stand-in for the iMin printer SDK's IminPrintUtils (no registry serves it): only the members the app calls.
// The built-in printer is a plain in-memory device: what it is sent is kept in record, one entry a
// call, so that a test can read what was printed.
package com.imin.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IminPrintUtils {
    public enum PrintConnectType { USB, SPI, Bluetooth }

    private static IminPrintUtils instance;
    /** What the stand-in printer was sent, in order. */
    public static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    private PrintConnectType connectType;

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) instance = new IminPrintUtils();
        return instance;
    }

    public void initPrinter(PrintConnectType type) {
        connectType = type;
    }

    /** 0 when the printer is ready, -1 before initPrinter. */
    public int getPrinterStatus(PrintConnectType type) {
        return connectType == type ? 0 : -1;
    }

    public void setAlignment(int alignment) {
        record.add("align:" + alignment);
    }

    public void setTextSize(int size) {
        record.add("size:" + size);
    }

    public void setTextStyle(int style) {
        record.add("style:" + style);
    }

    public void printText(String text) {
        record.add("text:" + text);
    }

    public void printColumnsText(String[] texts, int[] widths, int[] aligns, int[] sizes) {
        record.add("columns:" + Arrays.toString(texts));
    }

    public void printQrCode(String data, int alignment) {
        record.add("qr:" + data);
    }

    public void printBarCode(int type, String data) {
        record.add("barcode:" + data);
    }

    public void printSingleBitmap(Bitmap bitmap, int alignment) {
        record.add("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void printAndFeedPaper(int distance) {
        record.add("feed:" + distance);
    }

    public void partialCut() {
        record.add("cut");
    }
}
