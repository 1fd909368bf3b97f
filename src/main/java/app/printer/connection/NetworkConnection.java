/*
 * Opens a raw TCP link to a networked printer on port 9100 and exposes its output stream. open()
 * calls connectSocket, which tries settings.address first and on failure falls back to a
 * model-name discovery that rewrites settings.address. It then calls openOutputStream, which
 * retries getting the stream for about half a second. The socket and stream are static, so every
 * instance shares one link. Errors go into the shared status object only when no earlier error is
 * recorded, except ERROR_NOT_MATCH_ADDRESS, which a successful lookup clears.
 */
package app.printer.connection;

import android.util.Log;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterMessageSender;
import com.brother.ptouch.sdk.PrinterStatus2;
import com.brother.ptouch.sdk.DefaultTimeouts;
import com.brother.sdk.lmprinter.HttpConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import discovery.NetPrinterFinder;
import discovery.NetPrinterInfo;
import net.obnelia.ReportSpacerKt;

public class NetworkConnection extends BaseConnection implements ReportSpacerKt {
    public static Socket socket;
    public static OutputStream outputStream;
    public final PrinterStatus2 printerStatus;

    public HttpConnection httpConnection;
    public ConnectionSettings settings;

    public NetworkConnection(ConnectionSettings settings,
                             PrinterStatus2 status,
                             DefaultTimeouts timeouts,
                             HttpConnection httpConnection) {
        super(status, timeouts);

        this.settings = settings;
        // printerStatus is the same object as status, so checks on status.errorCode and writes to
        // printerStatus.errorCode touch one field.
        this.printerStatus = status;
        this.state = 0;
        this.httpConnection = httpConnection;
        // Hands this connection to httpConnection through a(this) before the constructor returns,
        // so httpConnection must not be null.
        httpConnection.a(this);
    }

    @Override
    public HttpConnection getHttpConnection() {
        return this.httpConnection;
    }

    // Reports false whenever the socket has been closed.
    @Override
    public boolean close() {
        // Skips teardown only when closed and connected are both true. The result of closeSocket
        // is not returned, so a close failure shows only through status.errorCode.
        if (closed && connected) {
            return true;
        }
        closeSocket();
        return false;
    }

    /**
     * The output stream and the socket share one try. If closing the stream throws, the socket
     * stays open, connected stays true and the end message is not sent.
     */
    public final boolean closeSocket() {
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        try {
            if (outputOpen) {
                outputStream.close();
                outputStream = null;
                outputOpen = false;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
            connected = false;
        } catch (IOException e) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in close method.");
            return false;
        }
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
        return true;
    }

    /**
     * Runs discovery for settings.modelName and writes the first result's address into
     * settings.address. With three printers found, only the first is used; with none,
     * settings.address is left unchanged and false is returned.
     */
    public final boolean findAddress() {
        NetPrinterFinder finder = new NetPrinterFinder();
        Vector<NetPrinterInfo>ret =
                finder.find(settings.modelName, settings.exactMatch);
        int num = ret.size();
        if(num>0) {
            NetPrinterInfo info  = ret.get(0);
            settings.address = info.getAddress();
            return !settings.address.equals("");
        }
        return false;
    }

    /**
     * cnt rises by 10 from 0 while it stays below 500, giving at most 50 attempts, each after a 10
     * ms sleep, about 500 ms in all. An interrupt restores the thread's interrupt flag and ends
     * the retries, which then count as a failure.
     */
    public final boolean openOutputStream() {
        if(Printer.isCanceled())return false;
        outputOpen = false;
        for(int cnt=0;cnt<500;cnt +=10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            try {
                outputStream = socket.getOutputStream();
                outputOpen = true;
                break;
            } catch (IOException e) {
                continue;
            }
        }
        if(!outputOpen) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
            outputStream = null;
            return false;
        }
        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

        return true;
    }

    /**
     * Requires settings.address and settings.modelName to be non-null. Returns true only with a
     * connected socket, trying the address first and the model name second.
     */
    public final boolean connectSocket() {
        socket = null;
        outputStream = null;
        outputOpen = false;
        if(Printer.isCanceled())return false;

        PrinterMessageSender.sendStatusMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

        // With neither an address nor a model name there is nothing to connect to.
        if(settings.address.equals("") && settings.modelName.equals("")) {
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
            }
            return false;
        }

        //接続　ipaddress
        InetAddress	addr = null;
        InetSocketAddress isa = null;
        if(!settings.address.equals("")) {
            try {
                addr = InetAddress.getByName(settings.address);
                // The port is fixed at 9100, and connect waits at most Timeouts.connectTimeout
                // milliseconds.
                isa = new InetSocketAddress(addr, 9100);
                socket = new Socket();
                socket.connect(isa, Timeouts.connectTimeout);
                return socket.isConnected() ;
            } catch (IOException e) {
                if(socket != null) {
                    try {
                        socket.close();
                        socket = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                Log.e("Brother Print SDK", e.getMessage());
            }
        }

        //接続　modelname
        if(Printer.isCanceled())return false;
        if(!settings.modelName.equals("")) {
            try {
                if(!settings.modelName.equals("")) {
                    // findAddress replaces settings.address, so a later open() with this same
                    // settings object connects straight to the discovered address.
                    if(settings.modelName.equals("") || !findAddress()) {
                        if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                            printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
                        }
                        return false;
                    }
                    // After a successful lookup only this one earlier code is cleared, which lets
                    // the ERROR_NONE checks below record a new failure.
                    if(status.errorCode == PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
                        printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
                    }
                }
                addr = InetAddress.getByName(settings.address);
                isa = new InetSocketAddress(addr, 9100);
                socket = new Socket();
                socket.connect(isa, Timeouts.connectTimeout);
                return socket.isConnected();
            } catch (IOException e) {
                if(socket != null) {
                    try {
                        socket.close();
                        socket = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    printerStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
                }
                Log.e("Brother Print SDK", "IOException is caught in connect method.");
                Log.e("Brother Print SDK", e.getMessage());
            }
        }

        // Also reached after a failed direct connect when no model name is set; no error code is
        // written in that case.
        return false;
    }

    @Override
    public boolean open() {
        // Returns false without setting connected whenever Printer.isCanceled() returns true between steps.
        if(connected)return true;

        // The socket must exist before openOutputStream reads it. On cancellation after this step
        // the socket stays open and connected stays false.
        if(!connectSocket())return false;
        if(Printer.isCanceled())return false;

        if(!openOutputStream())return false;
        if(Printer.isCanceled())return false;

        connected = true;
        return true;
    }
}
