// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
