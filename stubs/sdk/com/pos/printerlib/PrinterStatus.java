// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
package com.pos.printerlib;

public class PrinterStatus {
    private final int code;

    public PrinterStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
