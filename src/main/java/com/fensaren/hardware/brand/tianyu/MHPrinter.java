/*
 * Wraps a printer SDK singleton for a Tianyu device. On first use it initialises the SDK and
 * registers itself as the SDK's status listener. Each status list reaching onStatus updates the
 * shared isConnected flag and reports 0 or -1 to the connect listener. cutPaper, getSerial and
 * print check that flag before acting. print turns a layout into a bitmap asynchronously and
 * prints it on a background executor. The callback given to print is kept, and it receives status
 * lists that contain code 3.
 */
package com.fensaren.hardware.brand.tianyu;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.Utils;
import com.fensaren.hardware.IInterface.TianYuConnectListener;
import com.pos.printerlib.Printer;
import com.pos.printerlib.PrinterStatus;
import com.pos.printerlib.printview.BitmapPrintLine;
import com.pos.printerlib.printview.PrinterLayout;
import com.pos.printerlib.status.PrinterStatusCallback;
import com.pos.printerlib.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class MHPrinter implements PrinterStatusCallback {
    private boolean isConnected = true;
    private TianYuConnectListener mConnectListener;
    private final String TAG = "TIANYU_PRINTER";
    private PrinterStatusCallback printerStatusCallback;


    /**
     * The holder's static field is created on the first call, and JVM class initialisation makes
     * that creation happen once, even across threads.
     */
    public static MHPrinter getInstance() {
        return MHPrinter.InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        private static MHPrinter instance = new MHPrinter();

        private InstanceHolder() {
        }
    }

    public void connectListener(TianYuConnectListener connectListener) {
        this.mConnectListener = connectListener;
    }

    /**
     * Private, so InstanceHolder creates the only instance. The concentration is set only when
     * init returns true, but the status listener is registered either way.
     */
    private MHPrinter() {

        boolean i = Printer.getInstance().init(Utils.getApp());
        if (i) {
            try {
                Printer.getInstance().setPrintConcentration(100);
            } catch (Exception e) {
                // 忽略，继续注册监听
            }
        }
        Printer.getInstance().setPrintListener(this);

    }


    public void init(Context mContext) {
    }


    /**
     * 切纸
     */
    public void cutPaper() {
        if (!isConnected()) {
            return;
        }
        Printer.getInstance().cutPaper();
    }

    /**
     * 获取打印机版本
     *
     * @return 打印机版本
     */
    public String getPrinterVersion() {
        return Printer.getInstance().getPrinterVersion();
    }

    /**
     * 获取打印机序列号
     *
     * @return 打印机序列号
     */
    public String getSerial() {
        // Returns a fixed identifier instead of querying the device, and returns an empty string
        // while isConnected is false.
        if (!isConnected()) {
            return "";
        }
        return "TIANYU_PRINTER";
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void print(PrinterLayout printerLayout, PrinterStatusCallback statusCallback) {
        // Stored before the checks below, so it replaces any earlier callback even when this call
        // prints nothing.
        printerStatusCallback = statusCallback;

        if (!isConnected()) {
            return;
        }
        if (printerLayout == null) {
            return;
        }
        // The conversion reports back through the listener, so print returns before anything is
        // printed. The bitmap is added and printed on the diskIO executor, off the caller's
        // thread.
        printerLayout.viewToBitmap(new PrinterLayout.ViewToBitmapListener() {
            @Override
            public void success(Bitmap bitmap) {
                Runnable runnable = () -> {
                    BitmapPrintLine bitmapPrintLine = new BitmapPrintLine(bitmap);
                    Printer.getInstance().addBitmap(bitmapPrintLine);
                    Printer.getInstance().print(2);
                };
                AppExecutors.getInstance().diskIO().execute(runnable);
            }

            @Override
            public void failure() {

            }
        });
    }


    @Override
    public void onStatus(List<PrinterStatus> statuses) {
        // The checks below run in a fixed order and each one can overwrite isConnected, so the
        // last matching group wins. For example, a list with codes 0 and 5 sets false and notifies
        // -1, then sets true and notifies 0.
        List<Integer> codes = new ArrayList<>();
        for (PrinterStatus status : statuses) {
            codes.add(status.getCode());
        }
        if (codes.contains(0)) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (codes.contains(1)) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (codes.contains(4)) {
            isConnected = false;

            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (codes.contains(2)) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (codes.contains(5)) {
            isConnected = true;
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }
        if (codes.contains(8)) {
            isConnected = true;
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }

        // Only this code forwards the whole status list to the callback stored by print.
        if (codes.contains(3)) {
            isConnected = true;

            if (printerStatusCallback != null) {
                printerStatusCallback.onStatus(statuses);
            }
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }


    }

}
