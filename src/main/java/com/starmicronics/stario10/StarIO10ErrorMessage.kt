/*
 * Pairs each error with a numeric code and an English message that serves as exception text, as
 * the factory does with InterfaceIsNotSpecified and NotSupportedInterface. Codes follow the same
 * thousands grouping as StarIO10ErrorCode, and entries such as DeviceHasError and JsonFormatError
 * reuse the same numbers. Codes 1 to 5 and several in each group have no matching error code. A
 * companion helper builds a message for states the code does not expect, naming where that state
 * was reached.
 */
package com.starmicronics.stario10

import app.device.StackTraces

/**
 * Every entry has a distinct code, so a code identifies exactly one entry of this enum.
 */
enum class StarIO10ErrorMessage(val code: Int, val text: String) {
    UnknownError(0, "Unknown error."),
    LoadLibraryFailed(1, "Load library failed."),
    NotSupportedModel(2, "Not supported model."),
    InvalidIdentifier(3, "Invalid identifier."),
    AlreadyStarted(4, "Already started."),
    SpecifiedArgumentValueIsOutOfSpecification(5, "Specified argument value is out of specification."),

    DeviceHasError(1000, "Device has error."),
    PrinterIsHoldingPaper(1001, "Printer is holding paper."),
    PrintTimedOut(1002, "Print timed out."),
    DeviceNotFound(1003, "Device not found."),
    DeviceNotFoundCallClose(1004, "Device not found. Connect the USB cable or turn on the device (if the StarPrinter instance has been opened, call the closeAsync method first), and try again."),
    AlreadyOpened(1005, "Already Opened."),
    OpenFailed(1006, "Open failed."),
    TheDeviceIsInUseByAnotherProcess(1007, "The device is in use by another process."),
    TheDeviceIsInUseByAnotherHost(1008, "The device is in use by another host."),
    BadResponseFromDevice(1009, "Bad response from device."),
    RequestTimedOut(1010, "Request timed out."),
    NotOpened(1011, "Not opened."),
    InitializeFailed(1012, "Initialize failed."),
    WriteFailed(1013, "Write failed."),
    ReadFailed(1014, "Read failed."),
    CloseFailed(1015, "Close failed."),
    DeviceIoControlFailed(1016, "Device IO Control failed."),

    BluetoothUnavailable(2000, "Bluetooth unavailable."),
    NetworkUnavailable(2001, "Network unavailable."),
    UsbUnavailable(2002, "USB unavailable."),
    InterfaceIsNotSpecified(2003, "Interface is not specified."),
    NotSupportedInterface(2004, "Not supported interface."),

    SpoolerIsDisabled(3000, "Spooler is disabled."),
    SpoolerBufferIsNotEnough(3001, "Spooler buffer is not enough."),
    JobIdNotExist(3002, "Specified JobID does not exist."),

    InvalidPassword(4000, "Invalid password."),
    NeedToChangePassword(4001, "Need to change password."),

    JsonFormatError(5000, "JSON format error."),

    StarConfigFormatError(6000, "Star Configuration format error."),
    StarConfigParameterError(6001, "Star Configuration parameter error."),
    StarConfigSpecifiedFileError(6002, "Star Configuration specified file error."),

    TemplatePrintInvalidJsonFormat(7000, "Field data is Invalid JSON format."),
    TemplatePrintInvalidNumberFormatSpecifier(7001, "Number format specifier is out of specification."),
    TemplatePrintDifferentArrayReplacingSpecifier(7002, "There are replacing specifiers that indicate different array field data."),
    TemplatePrintNonAsciiReplacingSpecifier(7003, "Replacing specifier contains Non-ASCII character.");

    companion object {
        /**
         * Looks up a stack frame through StackTraces, keyed by this enum's fully qualified name,
         * and formats that frame's class, method and line.
         */
        fun getUnexpectedStateMessage(): String {
            val stackTraceElement = StackTraces.findCallerElement("com.starmicronics.stario10.StarIO10ErrorMessage")

            val className = stackTraceElement?.className ?: "Unknown"
            val methodName = stackTraceElement?.methodName ?: "Unknown"
            val lineNumber = stackTraceElement?.lineNumber ?: 0

            return "Unexpected state at line $lineNumber of $className#$methodName."
        }
    }
}
