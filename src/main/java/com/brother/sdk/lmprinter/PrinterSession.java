/*
 * Adapts a Printer to the PrinterBackend interface. The connect methods write a port and device
 * identifier into the printer's PrinterInfo, and they have to run before printing or status calls
 * so that the printer knows where to reach the device. print collects GlobalLogger output into a
 * list, rejects a null bitmap, then hands off to executePrint. executePrint validates and applies
 * the settings, runs the print, and maps the SDK status code to a PrintError code. getStatus
 * parses the printer's status JSON and pairs it with an error code taken from the last SDK result.
 */
package com.brother.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.brother.ptouch.sdk.GlobalLogger;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus2;

import com.brother.sdk.lmprinter.setting.PrintSettings;

import host.GetStatusResult;
import net.obnelia.PrintSettingsWrapper;
import host.PrinterBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PrinterSession implements PrinterBackend {
    /**
     * Every method here reads or writes this printer's PrinterInfo.
     */
    public Printer printer;

    public PrinterSession(Printer printer) {
        this.printer = printer;
    }

    /**
     * Lets print's anonymous Callable reach the printer through the outer instance.
     */
    public static Printer getPrinter(PrinterSession session) { return session.printer; }

    /**
     * Print with the specified printer settings.
     * @param bitmap The image to print.
     * @param settings The settings to use in printing.
     */
    @Override
    public PrintError print(final Bitmap bitmap, final PrintSettings settings) {
        // Filled by the consumer added in registerLogCallbacks; the list becomes both the
        // description and the log list of the returned PrintError.
        List<Log> logs = new ArrayList<>();
        String methodName = GlobalLogger.getCallerMethodName();

        // Done before any logMessage call in this method, so the consumer is already in place when
        // the null-bitmap error is sent.
        registerLogCallbacks(methodName, logs);

        // A null bitmap returns FilepathURLError without applying settings or touching the
        // printer.
        if (bitmap == null) {
            String log = "The argument \"bitmap\" is null.";
            logMessage(Log.Level.Error, log, PrintError.ErrorCode.FilepathURLError.getID(),
                    GlobalLogger.getCallerFileName(), GlobalLogger.getCallerLineNumber());
            return toPrintError(PrintError.ErrorCode.FilepathURLError, logs);
        }

        // Wrapping printImage in a Callable defers it until executePrint has checked and applied
        // the settings.
        PrintError.ErrorCode errorCode = executePrint(settings, new Callable<PrinterStatus2>() {
            @Override
            public PrinterStatus2 call() throws Exception {
                return getPrinter(PrinterSession.this).printImage(bitmap);
            }
        });

        return toPrintError(errorCode, logs);
    }

    /**
     * Gets whether the printer is ready.
     * @return If the printer is ready.
     */
    @Override
    public boolean isReady() {
        return printer.isReady();
    }

    @Override
    public boolean isConnected() {
        return printer.isConnected();
    }

    /**
     * The status must be non-null because its errorCode is read directly.
     */
    public final PrintError.ErrorCode toPrintErrorCode(PrinterStatus2 status) {
        return ErrorCodeMapper.toPrintError(status.errorCode);
    }

    public final PrintError toPrintError(PrintError.ErrorCode errorCode, List<Log> logs) {
        return new PrintError(errorCode, Log.Companion.toDescription(logs), logs);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        isConnected();
    }

    public final void logMessage(Log.Level logLevel, String message,
                            int errorCode, String callerName, int callerLineNo) {
        GlobalLogger.sendLogV4(logLevel, message, errorCode, callerName, callerLineNo);
    }

    @Override
    public GetStatusResult getStatus() {
        // A null JSON is not treated as an error: printerStatus stays null and the error code
        // still comes from the last result. A parse failure returns PrinterNotFound with no
        // status.
        String json = printer.getStatusJson();
        PrinterStatus printerStatus;
        if (json == null) {
            printerStatus = null;
        } else {
            try {
                printerStatus = new PrinterStatus(json);
            } catch (Exception ex) {
                return new GetStatusResult(
                        new GetStatusError(GetStatusError.ErrorCode.PrinterNotFound), null
                );
            }
        }

        // This is read after getStatusJson, so the order of the two calls matters; the result is
        // dereferenced without a null check.
        PrinterStatus2 statusInfo = Printer.getLastResult();
        GetStatusError.ErrorCode errorCode = ErrorCodeMapper.toGetStatusError(statusInfo.errorCode);
        return new GetStatusResult(new GetStatusError(errorCode), printerStatus);
    }

    public void connectBle(BluetoothAdapter adapter,
                           Context context, long timeMilli, String serialNumber) {
        // The serial number becomes the BLE local name, and timeMilli is passed through to the
        // printer unchanged.
        configurePort(PrinterInfo.Port.BLE, serialNumber);
        printer.setBluetoothLowEnergy(context, adapter, timeMilli);
    }

    public void connectBluetooth(BluetoothAdapter adapter, String mac) {
        configurePort(PrinterInfo.Port.BLUETOOTH, mac);
        printer.setBluetooth(adapter);
    }

    public void connectUsb(UsbManager usbMan) {
        // The empty string is ignored, because the USB case in configurePort sets no address
        // field.
        configurePort(PrinterInfo.Port.USB, "");
        printer.setUsbManager(usbMan);
    }

    /**
     * Network needs only the IP address; unlike the other ports, no extra transport setter is
     * called.
     */
    public void connectNet(String ip) {
        configurePort(PrinterInfo.Port.NET, ip);
    }

    public final void registerLogCallbacks(String methodName, final List<Log> logs) {
        // Converts an SDK integer error ID into a PrintError ID by going through valueFromID, then
        // toPrintError, then getID.
        GlobalLogger.setLogLevelCallback(methodName, new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer input) {
                return ErrorCodeMapper.toPrintError(
                        PrinterInfo.ErrorCode.valueFromID(input)).getID();
            }
        });

        // Each call adds another consumer that appends every Log it receives to the given list.
        GlobalLogger.addLogCallback(new Consumer<Log>() {
            @Override
            public void accept(Log log) {
                logs.add(log);
            }
        });
    }

    public final void configurePort(PrinterInfo.Port port, String deviceIndicator) {
        // Fetches the current PrinterInfo, changes only the port and the matching address field,
        // then writes it back so all other fields are kept.
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.port = port;
        switch (port) {
            case USB:
                break;
            case NET:
                printerInfo.ipAddress = deviceIndicator;
                break;
            case BLUETOOTH:
                printerInfo.macAddress = deviceIndicator;
                break;
            case BLE:
                printerInfo.setLocalName(deviceIndicator);
        }
        printer.setPrinterInfo(printerInfo);
    }

    public final boolean applySettings(PrintSettings settings) {
        // The settings are mapped onto the existing PrinterInfo, and setPrinterInfo's boolean
        // decides whether the print may go ahead.
        PrintSettingsWrapper wrapper = new PrintSettingsWrapper(settings);
        PrinterInfo printerInfo = printer.getPrinterInfo();
        PrintSettingsMapper.apply(wrapper, printerInfo);
        return printer.setPrinterInfo(printerInfo);
    }

    public final PrintError.ErrorCode executePrint(PrintSettings settings, Callable<PrinterStatus2> printCallable) {
        // Checks run in this order: null settings, then an IllegalArgumentException from mapping
        // (both give PrintSettingsError), then a failed apply mapped from the last result. Only
        // after all three does the print run.
        if (settings == null) {
            logMessage(Log.Level.Error, "The print settings is null.",
                    PrintError.ErrorCode.PrintSettingsError.getID(),
                    GlobalLogger.getCallerFileName(), GlobalLogger.getCallerLineNumber());
            return PrintError.ErrorCode.PrintSettingsError;
        }

        boolean applied;
        try {
            applied = applySettings(settings);
        } catch (IllegalArgumentException e) {
            logMessage(Log.Level.Error, "The print settings is invalid.",
                    PrintError.ErrorCode.PrintSettingsError.getID(),
                    GlobalLogger.getCallerFileName(), GlobalLogger.getCallerLineNumber());
            return PrintError.ErrorCode.PrintSettingsError;
        }

        if (!applied) {
            PrinterStatus2 status = Printer.getLastResult();
            return toPrintErrorCode(status);
        }

        PrinterStatus2 status = null;
        // An exception from the callable is printed and leaves status null, which is reported as
        // UnknownError, the same as a null return.
        try {
            status = printCallable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status == null) {
            logMessage(Log.Level.Error, "Unexpected error.",
                    PrintError.ErrorCode.UnknownError.getID(),
                    GlobalLogger.getCallerFileName(), GlobalLogger.getCallerLineNumber());
            return PrintError.ErrorCode.UnknownError;
        } else {
            return toPrintErrorCode(status);
        }
    }
}
