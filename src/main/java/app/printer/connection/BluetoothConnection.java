/*
 * Opens and closes a Bluetooth RFCOMM link to a paired printer. open() runs findPairedDevice,
 * createSocket, connectSocket and openStreams in that order, stopping at the first false result or
 * at cancellation; connectDevice runs the same chain for a device it is given. The socket, device,
 * streams and settings are static fields, so every instance shares one link and the settings of
 * the last constructed instance. closeConnection tears down input, output and socket separately
 * and records the first failure in the shared status object.
 */
package app.printer.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterMessageSender;
import com.brother.ptouch.sdk.PrinterStatus2;
import com.brother.ptouch.sdk.DefaultTimeouts;
import com.brother.sdk.lmprinter.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import logging.SdkLog;

@TargetApi(5)
public class BluetoothConnection extends BaseConnection {
    /**
     * The one UUID passed to both the secure and the insecure socket factory in createSocket.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Static but assigned by each constructor, so building a new instance replaces the settings
     * that every instance reads in findPairedDevice.
     */
    public static BluetoothAdapterHolder settings;
    public static InputStream inputStream;
    public static OutputStream outputStream;

    public static BluetoothSocket socket;
    public static BluetoothDevice device;

    public BluetoothConnection(BluetoothAdapterHolder settings,
                                PrinterStatus2 status,
                                DefaultTimeouts timeouts) {
        super(status, timeouts);
        this.settings = settings;
        state = 0;
    }

    @Override
    public HttpConnection getHttpConnection() {
        // This transport supplies no HttpConnection, so callers going through Connection must
        // accept null.
        return null;
    }

    @Override
    public boolean close() {
        // Skips teardown and reports true only when closed and connected are both true; with
        // closed false and connected true, closeConnection still runs.
        return !closed || !connected ? closeConnection() : true;
    }

    /**
     * Each of the three resources is closed in its own try, so a failure on one does not skip the
     * rest. A resource whose close threw keeps its flag and reference, so a later call tries it
     * again. rtn becomes false on any failure, and ERROR_CLOSE_SOCKET_FAILED is written only if no
     * earlier error was recorded.
     */
    public final boolean closeConnection() {
        SdkLog.debug("Brother Print SDK", "closeConnection start");
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        boolean rtn = true;
        try {
            if (inputOpen) {
                SdkLog.debug("Brother Print SDK", "mInStream close");
                inputStream.close();
                inputStream = null;
                inputOpen = false;
            }
        } catch (IOException e) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "InputStream is caught in close method.");
            rtn = false;
        }
        try {
            if (outputOpen) {
                SdkLog.debug("Brother Print SDK", "mOutStream close");
                outputStream.close();
                outputOpen = false;
                outputStream = null;
            }
        } catch (IOException e) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "OutputStream is caught in close method.");
            rtn = false;
        }
        try {
            if (socket != null) {
                SdkLog.debug("Brother Print SDK", "mBluetoothSocket close");
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in close method.");
            rtn = false;
        }
        // Cleared even after a failed close, so the next open() builds a fresh link instead of
        // returning early.
        connected = false;
        try {
            // The pause is closeWaitTime after a clean close, or a fixed 3000 ms when status holds
            // any error, including one recorded before this call; an interrupt only cuts the pause
            // short.
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                Thread.sleep(Timeouts.closeWaitTime);
            } else {
                Thread.sleep(3000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
        return rtn;
    }

    /**
     * Requires setAdapter to have stored a non-null adapter and settings.address to be non-null.
     * The address is compared case-sensitively with each bonded device's address, and the first
     * match goes into the shared device field.
     */
    public final boolean findPairedDevice() {
        Set<BluetoothDevice> pairedDevices =
                BluetoothAdapterHolder.getAdapter().getBondedDevices();
        if (pairedDevices.size() > 0) {
            // If a BDaddress was specified, we select a device.
            if (!settings.address.equalsIgnoreCase("")) {
                for(BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(settings.address)) {
                        this.device = device;
                        return true;
                    }
                }
                // Overwrites any earlier error, unlike the fallback below, which keeps an existing
                // code.
                status.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
                return false;
            } else if (!settings.address.equalsIgnoreCase("")) {
                for(BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(settings.address)) {

                        this.device=device;
                        return true;
                    }
                }
            }
        }
        // Reached when there are no bonded devices or no address was set.
        if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }
        return false;
    }

    /**
     * Needs device and socket from createSocket, and isSupportedModel reads the device name.
     * Output is opened before input. A failure on either overwrites status.errorCode with its own
     * code and returns false; if input fails, the already open output keeps outputOpen true, so
     * closeConnection still closes it.
     */
    public final boolean openStreams() {
        try {
            if (isSupportedModel()) {
                Thread.sleep(Timeouts.streamWaitTime);
            }
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
        }
        try {
            outputStream = socket.getOutputStream();
            outputOpen = true;
        } catch (IOException e) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
            return false;
        }
        try {
            inputStream = socket.getInputStream();
            inputOpen = true;
        } catch (IOException e) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in getInputStream method method.");
            return false;
        }
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
        connected = true;
        return true;
    }
    /**
     * Same chain as open() but without the paired-device lookup and its first cancel check. When
     * already connected it returns true and leaves the stored device unchanged.
     */
    public boolean connectDevice(BluetoothDevice device) {
        if (connected) return true;
        this.device = device;

        if (createSocket() && !Printer.isCanceled()) {
            if (connectSocket()) {
                boolean openRet = openStreams();
                if(openRet) connected = true;
                return openRet ;
            } else {
                return false;
            }
        }
        return false;
    }

    @TargetApi(10)
    public final boolean createSocket() {
        // Resets the shared stream state first, so if creation fails closeConnection finds no open
        // streams, only the socket.
        inputStream = null;
        outputStream = null;
        inputOpen = false;
        outputOpen = false;

        try {
            // The model comes from Printer.getCurrentPrinterInfo(), not from the device name that
            // isSupportedModel checks. These three models get an insecure RFCOMM socket, and every
            // other model gets a secure one.
            if (Printer.getCurrentPrinterInfo().printerModel == PrinterInfo.Model.PT_P300BT
                || Printer.getCurrentPrinterInfo().printerModel == PrinterInfo.Model.PT_P710BT
                || Printer.getCurrentPrinterInfo().printerModel == PrinterInfo.Model.PT_P715eBT) {
                socket =
                        device.createInsecureRfcommSocketToServiceRecord(sppUuid);
            } else {
                socket = device.createRfcommSocketToServiceRecord(sppUuid);
            }
        } catch (IOException e) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in createRfcommSocketToServiceRecord method.");
            return false;
        }
        // Discovery is cancelled after the socket exists and before connectSocket runs, since an
        // ongoing scan slows an RFCOMM connect.
        BluetoothAdapterHolder.getAdapter().cancelDiscovery();
        return true;
    }

    // Models that need a pause before their streams are opened.
    @SuppressLint("MissingPermission")
    public final boolean isSupportedModel() {
        // Matching is by substring, so an entry such as "PJ-5" or "QL-7" accepts any name that
        // contains it, whatever follows.
        String name = device.getName();

        if (    name.contains("MW-140BT")
                ||name.contains("MW-145BT")
                ||name.contains("MW-260")
                ||name.contains("MW-145MFi")
                ||name.contains("MW-260MFi")
                ||name.contains("PJ-5")
                ||name.contains("PJ-6")
                ||name.contains("PJ-7")
                ||name.contains("TD-2020")
                ||name.contains("TD-2120N")
                ||name.contains("TD-2130N")
                ||name.contains("TD-4100N")
                ||name.contains("TD-4000N")
                ||name.contains("QL-5")
                ||name.contains("QL-6")
                ||name.contains("QL-7")
                ||name.contains("PT-P300BT")
                ||name.contains("PT-E550W")
                ||name.contains("PT-P750W")) {

            return true;
        }
        return false;
    }

    /**
     * Needs the socket from createSocket. It blocks in connect() until that succeeds or throws,
     * and any failure becomes ERROR_CONNECT_SOCKET_FAILED, overwriting an earlier code.
     */
    public final boolean connectSocket() {
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
        try {
            socket.connect();
        } catch (IOException e) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is caught in connect method.");
            Log.e("Brother Print SDK", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Stops at the first failing step, which records its own error code. Stopping because
     * Printer.isCanceled() returned true records none.
     */
    @Override
    public boolean open() {
        // Returns at once when already connected, without checking the device or settings again.
        if (connected) return true;
        if (findPairedDevice()) {
            if (!Printer.isCanceled()) {
                if (createSocket() && !Printer.isCanceled()) {
                    if (connectSocket()) {
                        boolean openRet = openStreams();
                        if(openRet) connected = true;
                        return  openRet;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
