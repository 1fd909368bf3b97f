// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
package com.pos.printerlib.status;

import com.pos.printerlib.PrinterStatus;

import java.util.List;

public interface PrinterStatusCallback {
    void onStatus(List<PrinterStatus> statuses);
}
