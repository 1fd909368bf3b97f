// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.enums;

public enum HumanReadable {
    HIDE, POS_ONE, POS_TWO, POS_THREE
}
