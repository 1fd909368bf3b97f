/*
 * Numeric error codes carried by StarIO10Exception, grouped by thousands into device and printing,
 * unavailable interface, spooler, password, JSON, configuration and template errors, with None as
 * zero.
 */
package com.starmicronics.stario10

enum class StarIO10ErrorCode(val value: Int) {
    None(0),

    DeviceHasError(1000),
    PrinterHoldingPaper(1001),
    PrintingTimeout(1002),

    BluetoothUnavailable(2000),
    NetworkUnavailable(2001),
    UsbUnavailable(2002),

    SpoolerIsDisabled(3000),
    SpoolerBufferIsNotEnough(3001),
    SpoolerJobIdNotExists(3002),
    InvalidPassword(4000),
    NeedToChangePassword(4001),
    JsonFormatError(5000),
    StarConfigurationFormatError(6000),
    StarConfigurationParameterError(6001),
    StarConfigurationSpecifiedFileError(6002),
    InvalidTemplate(7000);

    companion object
}
