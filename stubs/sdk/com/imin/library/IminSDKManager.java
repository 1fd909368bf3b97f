// Stand-in for the iMin SDK's IminSDKManager (no registry serves it): the one member the app calls.
// The cash drawer is a plain in-memory device that counts how often it was opened.
package com.imin.library;

public class IminSDKManager {
    /** How many times the stand-in cash drawer was opened. */
    public static volatile int cashBoxOpened;

    public static void opencashBox() {
        cashBoxOpened++;
    }
}
