/*
 * Wraps a PrinterBackend so printing, status reads and connection checks go through one session,
 * and close ends it by dropping the backend.
 */
package net.obnelia;

import android.graphics.Bitmap;

import com.brother.sdk.lmprinter.PrintError;
import com.brother.sdk.lmprinter.setting.PrintSettings;

import host.GetStatusResult;
import host.PrinterBackend;

/** Prints images and reads the status through one open printer session. */
public class PrinterDriver {
    private PrinterBackend backend;

    public PrinterDriver(PrinterBackend backend) {
        this.backend = backend;
    }

    /** True when the session's printer answers. */
    public boolean open() {
        // A null backend counts as not open, so open after close returns false without asking the
        // printer.
        return backend != null && backend.isConnected();
    }

    public void close() {
        backend = null;
    }

    public PrintError printImage(Bitmap bitmap, PrintSettings settings) {
        // After close, printing reports an unsupported-channel PrintError with an empty list and
        // never reaches the backend.
        if (backend == null) {
            return new PrintError(PrintError.ErrorCode.ChannelErrorUnsupportedChannel, "The channel is closed.", new java.util.ArrayList<>());
        }
        return backend.print(bitmap, settings);
    }

    public GetStatusResult getStatus() {
        return backend.getStatus();
    }
}
