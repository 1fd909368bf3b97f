// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.enums;

public enum Status {
    READY, OFFLINE
}
