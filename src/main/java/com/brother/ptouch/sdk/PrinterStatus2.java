/*
 * Mutable holder for a printer's status: a zeroed 32-byte buffer plus error, warning, battery and
 * other fields. The constructor sets these to ERROR_NONE, Unknown or -1 before anything fills them
 * in.
 */
package com.brother.ptouch.sdk;

import java.util.Arrays;

/**
* プリンターの状態をまとめたもの
*/
public class PrinterStatus2 {
    public final byte[] buffer;
    public PrinterInfo.ErrorCode   errorCode;
    public int lastErrorCode;
    public int lastWarningCode;
    public JNIStatus.BatteryTernary batteryStatus;
    public JNIStatus.BatteryTernary batteryHealth;
    @Deprecated
    public int legacyCode;
    public int reservedD;
    public int reservedE;

    public PrinterStatus2() {
        errorCode   = PrinterInfo.ErrorCode.ERROR_NONE;
        buffer = new byte[32];
        Arrays.fill(buffer, (byte)0);
        errorCode   = PrinterInfo.ErrorCode.ERROR_NONE;
        lastErrorCode    = -1;
        lastWarningCode  = -1;
        batteryHealth = batteryStatus = JNIStatus.BatteryTernary.Unknown;
        legacyCode = -1;
        reservedD = -1;
        reservedE = -1;
    }
}
