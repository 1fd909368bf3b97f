/*
 * Translates the native printer library's PrinterInfo.ErrorCode values into this SDK's
 * GetStatusError and PrintError codes through two stateless static switches. PrinterSession calls
 * toGetStatusError on the last native result after reading status JSON. It calls toPrintError on
 * the status returned by a print or by a failed settings write. Its log callback also passes
 * native error IDs through toPrintError, so print results and their log entries use the same error
 * IDs.
 */
package com.brother.sdk.lmprinter;

import com.brother.ptouch.sdk.PrinterInfo;

/**
 * Holds no fields, so both methods depend only on their argument and may be called from any
 * thread.
 */
public class ErrorCodeMapper {

    /**
     * Only three outcomes are possible: NoError, PrinterNotFound, and Timeout for every other
     * native code. That includes device-state errors such as cover open or paper jam.
     */
    public static GetStatusError.ErrorCode
            toGetStatusError(PrinterInfo.ErrorCode code) {
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // code. The same holds for toPrintError.
        switch (code)
        {
            case ERROR_NONE:
                return GetStatusError.ErrorCode.NoError;
            // A model mismatch counts as success when reading status, but toPrintError reports the
            // same code as PrinterModelError. A status read against a different model therefore
            // still returns NoError.
            case ERROR_NOT_SAME_MODEL:
                return GetStatusError.ErrorCode.NoError;
            case ERROR_BROTHER_PRINTER_NOT_FOUND:
                return GetStatusError.ErrorCode.PrinterNotFound;
            default:
                return GetStatusError.ErrorCode.Timeout;
        }
    }

    /**
     * ERROR_PAPER_EMPTY and ERROR_NO_CASSETTE share one result, and ERROR_SYSTEM_ERROR and every
     * unlisted code become UnknownError. ERROR_UNSUPPORTED_MEDIA has no case here, so it ends as
     * UnknownError, while PrinterStatus.toErrorCode maps it to NoPaper.
     */
    public static PrintError.ErrorCode
            toPrintError(PrinterInfo.ErrorCode code) {
        // Each listed case maps to exactly one PrintError code. Two native codes share one result
        // only where cases fall through.
        switch (code) {
            case ERROR_NONE:
                return PrintError.ErrorCode.NoError;
            case ERROR_NOT_SAME_MODEL:
                return PrintError.ErrorCode.PrinterModelError;
            case ERROR_PAPER_EMPTY:
            case ERROR_NO_CASSETTE:
                return PrintError.ErrorCode.PrinterStatusErrorPaperEmpty;
            // An empty battery is reported under the BatteryWeak code, because the PrintError enum
            // is used as it stands.
            case ERROR_BATTERY_EMPTY:
                return PrintError.ErrorCode.PrinterStatusErrorBatteryWeak;
            case ERROR_COMMUNICATION_ERROR:
                return PrintError.ErrorCode.PrinterStatusErrorCommunicationError;
            case ERROR_OVERHEAT:
                return PrintError.ErrorCode.PrinterStatusErrorOverHeat;
            case ERROR_PAPER_JAM:
                return PrintError.ErrorCode.PrinterStatusErrorPaperJam;
            case ERROR_HIGH_VOLTAGE_ADAPTER:
                return PrintError.ErrorCode.PrinterStatusErrorHighVoltageAdapter;
            // This is separate from ERROR_PAPER_EMPTY and ERROR_NO_CASSETTE, which both map to
            // PaperEmpty. A feed-or-cassette failure instead gives MediaCannotBeFed.
            case ERROR_FEED_OR_CASSETTE_EMPTY:
                return PrintError.ErrorCode.PrinterStatusErrorMediaCannotBeFed;
            // This gives the same value as the default branch, so removing this case would not
            // change any result.
            case ERROR_SYSTEM_ERROR:
                return PrintError.ErrorCode.UnknownError;
            case ERROR_SET_OVER_MARGIN:
                return PrintError.ErrorCode.SetMarginError;
            case ERROR_FILE_NOT_SUPPORTED:
                return PrintError.ErrorCode.UnsupportedFile;
            case ERROR_WRONG_CUSTOM_INFO:
                return PrintError.ErrorCode.CustomPaperSizeError;
            case ERROR_FILE_NOT_FOUND:
                return PrintError.ErrorCode.FilepathURLError;
            case ERROR_COVER_OPEN:
                return PrintError.ErrorCode.PrinterStatusErrorCoverOpen;
            case ERROR_WRONG_LABEL:
                return PrintError.ErrorCode.SetLabelSizeError;
            case ERROR_PORT_NOT_SUPPORTED:
                return PrintError.ErrorCode.ChannelErrorUnsupportedChannel;
            case ERROR_BUSY:
                return PrintError.ErrorCode.PrinterStatusErrorBusy;
            case ERROR_CANCEL:
                return PrintError.ErrorCode.Canceled;
            // Unsupported settings and invalid parameters stay distinct here. executePrint returns
            // PrintSettingsError directly for null or rejected settings.
            case ERROR_PRINTER_SETTING_NOT_SUPPORTED:
                return PrintError.ErrorCode.PrintSettingsNotSupportError;
            case ERROR_INVALID_PARAMETER:
                return PrintError.ErrorCode.PrintSettingsError;
            case ERROR_BUFFER_FULL:
                return PrintError.ErrorCode.PrinterStatusErrorExpansionBufferFull;
            case ERROR_TUBE_EMPTY:
                return PrintError.ErrorCode.TubeSettingError;
            case ERROR_MINIMUM_LENGTH_LIMIT:
                return PrintError.ErrorCode.SetLengthError;
            case ERROR_WORKPATH_NOT_SET:
                return PrintError.ErrorCode.WorkPathError;
            case ERROR_MOTOR_SLOW:
                return PrintError.ErrorCode.PrinterStatusErrorMotorSlow;
            case ERROR_UNSUPPORTED_USB_CHARGER:
                return PrintError.ErrorCode.PrinterStatusErrorUnsupportedCharger;
            case ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT:
                return PrintError.ErrorCode.PrinterStatusErrorIncompatibleOptionalEquipment;
            // Log IDs converted in registerLogCallbacks also end here. Any native code without a
            // case therefore shows UnknownError's ID in the logs.
            default:
                return PrintError.ErrorCode.UnknownError;
        }
    }
}
