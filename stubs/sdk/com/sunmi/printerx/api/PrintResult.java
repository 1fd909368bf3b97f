// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.api;

public abstract class PrintResult {
    public abstract void onResult(int code, String msg);
}
